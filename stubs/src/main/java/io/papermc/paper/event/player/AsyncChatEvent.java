// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Fired for what a player types into chat; if nobody cancels it, the server shows it to everyone. */
public class AsyncChatEvent extends Event implements Cancellable {
    private final Player player;
    private final Component originalMessage;
    private final Component message;
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.originalMessage = message;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public Component originalMessage() { return originalMessage; }
    public Component message() { return message; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
