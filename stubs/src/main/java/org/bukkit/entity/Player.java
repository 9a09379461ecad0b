// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** One session of a player on the server; what reaches the player is printed as "[NAME] text". */
public class Player implements HumanEntity, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<Component> received = new CopyOnWriteArrayList<>();
    private final Location location;
    private Component displayName;
    private Component playerListName;
    private InventoryView openView;
    private boolean online = true;
    private int ping;

    public Player(Server server, String name, Location location, boolean playedBefore) {
        this.server = server;
        this.name = name;
        this.uuid = Server.offlineUuid(name);
        this.location = location;
        this.playedBefore = playedBefore;
        this.displayName = Component.text(name);
        this.playerListName = displayName;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean state) { this.online = state; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean isOp() { return server.isOp(name); }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(name, permission); }

    public Component displayName() { return displayName; }
    public void displayName(Component name) { this.displayName = name == null ? Component.text(this.name) : name; }
    /** The display name in legacy section codes. */
    public String getDisplayName() { return LegacyComponentSerializer.legacySection().serialize(displayName); }
    public Component playerListName() { return playerListName; }
    public void playerListName(Component name) { this.playerListName = name == null ? Component.text(this.name) : name; }

    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public int getPing() { return ping; }
    public void setPing(int millis) { this.ping = millis; }
    @Override public PlayerInventory getInventory() { return inventory; }

    /** Every message this player received, oldest first. */
    public List<Component> received() { return received; }

    @Override
    public void sendMessage(Component message) {
        received.add(message);
        server.print("[" + name + "] " + server.render(message));
    }

    public void sendActionBar(Component message) { server.print("[" + name + " action bar] " + server.render(message)); }

    /**
     * The location, volume and pitch are ignored and only the sound's name is printed, unlike
     * Bukkit, which plays the sound for this player at that place.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { server.print("[" + name + " sound] " + sound.name()); }

    /** Typed into chat: a leading "/" runs a command, anything else is chat. */
    public void chat(String text) { server.chat(this, text); }

    public void kick(Component reason) {
        server.print("[" + name + " kicked] " + server.render(reason == null ? Component.text("Kicked") : reason));
        server.quit(this);
    }

    public InventoryView getOpenInventory() { return openView; }

    /**
     * No InventoryOpenEvent is called, and a window already open is replaced without a close line;
     * Bukkit fires the open event, which can stop the opening, and closes the previous window
     * first.
     */
    @Override
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, this);
        server.print("[" + name + " opened] " + server.render(top.title()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null) continue;
            var meta = item.hasItemMeta() ? item.getItemMeta() : null;
            StringBuilder line = new StringBuilder("[" + name + " slot " + slot + "] " + item.getType());
            if (meta != null && meta.hasDisplayName()) line.append(" \"").append(server.render(meta.displayName())).append('"');
            if (meta != null && meta.lore() != null) meta.lore().forEach(l -> line.append(" | ").append(server.render(l)));
            server.print(line.toString());
        }
        return openView;
    }

    /**
     * No InventoryCloseEvent is called here, unlike Bukkit, where closing a window fires it.
     */
    @Override
    public void closeInventory() {
        if (openView != null) server.print("[" + name + " closed] " + server.render(openView.getTopInventory().title()));
        openView = null;
    }
}
