/*
 * Stores a per-player name color or formatting tag in playerdata.yml under "colors.<uuid>",
 * mirrored in an in-memory map, and applies it to the tab-list and display names. The constructor
 * creates the file if missing and loads every entry. setPlayerColor updates the map and the YAML
 * together and schedules an asynchronous save, while saveAll writes all map entries synchronously.
 * The methods that change the YAML object or write the file synchronize on this instance.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ColorManager {

    private final NovaChat plugin;
    private final File file;
    private final YamlConfiguration config;
    private final Map<UUID, String> playerColors;

    public ColorManager(NovaChat plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playerdata.yml");
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                // A failure is only logged; the manager continues with whatever loadConfiguration
                // returns for the file.
                plugin.getLogger().log(Level.SEVERE, "Could not create playerdata.yml!", e);
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
        this.playerColors = new HashMap<>();
        loadAll();
    }

    private void loadAll() {
        if (config.getConfigurationSection("colors") == null) return;
        for (String key : config.getConfigurationSection("colors").getKeys(false)) {
            // Keys that are not valid UUIDs throw IllegalArgumentException and are skipped.
            try {
                UUID uuid = UUID.fromString(key);
                String color = config.getString("colors." + key);
                playerColors.put(uuid, color);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public synchronized void saveAll() {
        // Only entries present in the map are written; removals were already applied to the YAML
        // in setPlayerColor.
        for (Map.Entry<UUID, String> entry : playerColors.entrySet()) {
            config.set("colors." + entry.getKey().toString(), entry.getValue());
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save playerdata.yml!", e);
        }
    }

    public String getPlayerColor(UUID uuid) {
        // Players without a stored color get an empty string, which updatePlayerTabName renders as
        // a gray name.
        return playerColors.getOrDefault(uuid, "");
    }

    public void updatePlayerTabName(Player player) {
        String colorCode = getPlayerColor(player.getUniqueId());
        Component formatted;

        if (colorCode == null || colorCode.isEmpty()) {
            formatted = plugin.getMessageManager().parse("<gray>" + player.getName() + "</gray>");
        } else if (colorCode.startsWith("<") && colorCode.endsWith(">")) {
            String tag = colorCode.substring(1, colorCode.length() - 1);
            String tagName = tag;
            if (tag.contains(":")) {
                tagName = tag.split(":")[0];
            }
            formatted = plugin.getMessageManager().parse(colorCode + player.getName() + "</" + tagName + ">");
        } else {
            // Any other value is prefixed as is, with no closing tag added.
            formatted = plugin.getMessageManager().parse(colorCode + player.getName());
        }

        // Set tab list name and display name
        player.playerListName(formatted);
        // The display name is set here too, so on join a loaded nickname may overwrite it
        // afterwards.
        player.displayName(formatted);
    }

    /**
     * Synchronized like saveAll() and the write in saveAsync(), so the config is never changed
     * while one of them is writing it.
     */
    public synchronized void setPlayerColor(UUID uuid, String colorCode) {
        if (colorCode == null || colorCode.isEmpty()) {
            playerColors.remove(uuid);
            // Setting the path to null removes the key, so the next save drops the player's entry
            // from the file.
            config.set("colors." + uuid.toString(), null);
        } else {
            playerColors.put(uuid, colorCode);
            config.set("colors." + uuid.toString(), colorCode);
        }
        // Writes to disk off the main thread while holding this manager's lock.
        saveAsync();

        // An offline player only gets the stored value, which is applied when updatePlayerTabName
        // runs at their next join.
        Player player = Bukkit.getPlayer(uuid);
        if (player != null && player.isOnline()) {
            updatePlayerTabName(player);
        }
    }

    private void saveAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Locks the same monitor as the synchronized methods, so the file write does not
            // interleave with setPlayerColor or saveAll changing the YAML.
            synchronized (ColorManager.this) {
                try {
                    config.save(file);
                } catch (IOException e) {
                    plugin.getLogger().log(Level.SEVERE, "Could not save playerdata.yml asynchronously!", e);
                }
            }
        });
    }
}
