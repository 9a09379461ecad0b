package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads config.yml and messages.yml from the data folder, saving the jar's copies there first
 * when they are absent.
 */
public class ConfigManager {

    private final NovaChat plugin;
    private YamlConfiguration messages = new YamlConfiguration();

    public ConfigManager(NovaChat plugin) {
        this.plugin = plugin;
    }

    public void loadConfigs() {
        plugin.saveDefaultConfig();
        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        plugin.reloadConfig();
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * Loads both files again and refreshes the managers that read their settings only once.
     */
    public void reload() {
        loadConfigs();
        plugin.getCensorManager().reload();
        plugin.getAnnouncerManager().startAnnouncements();
    }

    public String getLang() {
        return plugin.getConfig().getString("lang", "ru");
    }

    /**
     * Never null: a key missing from messages.yml gives the key itself, so the gap shows.
     */
    public String getMessage(String key) {
        return messages.getString(key, key);
    }

    public String getMessageWithPrefix(String key) {
        return getMessage("prefix") + getMessage(key);
    }
}
