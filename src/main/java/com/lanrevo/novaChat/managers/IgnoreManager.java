package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps each player's ignore list in memory and mirrors it in ignores.yml under
 * ignores.<uuid> as a list of ignored UUIDs.
 */
public class IgnoreManager {

    private final NovaChat plugin;
    private final File file;
    private final YamlConfiguration config;
    private final Map<UUID, Set<UUID>> ignored;

    public IgnoreManager(NovaChat plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "ignores.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
        this.ignored = new ConcurrentHashMap<>();
        loadAll();
    }

    private void loadAll() {
        if (config.getConfigurationSection("ignores") == null) return;
        for (String key : config.getConfigurationSection("ignores").getKeys(false)) {
            try {
                Set<UUID> targets = ConcurrentHashMap.newKeySet();
                for (String target : config.getStringList("ignores." + key)) {
                    targets.add(UUID.fromString(target));
                }
                ignored.put(UUID.fromString(key), targets);
            } catch (IllegalArgumentException ignoredEntry) {
                // Skip entries with an invalid UUID
            }
        }
    }

    /**
     * True when player has target on their ignore list.
     */
    public boolean isIgnoring(UUID player, UUID target) {
        Set<UUID> targets = ignored.get(player);
        return targets != null && targets.contains(target);
    }

    /**
     * Adds target to the player's ignore list, or removes it if already there.
     *
     * @return {@code true} if the target is now ignored.
     */
    public boolean toggleIgnore(UUID player, UUID target) {
        Set<UUID> targets = ignored.computeIfAbsent(player, key -> ConcurrentHashMap.newKeySet());
        boolean added = targets.add(target);
        if (!added) {
            targets.remove(target);
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::saveAll);
        return added;
    }

    public void saveAll() {
        synchronized (config) {
            config.set("ignores", null);
            for (Map.Entry<UUID, Set<UUID>> entry : ignored.entrySet()) {
                if (entry.getValue().isEmpty()) continue;
                List<String> targets = new ArrayList<>();
                entry.getValue().forEach(target -> targets.add(target.toString()));
                config.set("ignores." + entry.getKey(), targets);
            }
            try {
                config.save(file);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not save ignores.yml!", e);
            }
        }
    }
}
