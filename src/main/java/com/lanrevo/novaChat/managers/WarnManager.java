package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages player warnings.
 *
 * <p>When a player receives a warning, their warning count is incremented.
 * Once they reach {@code warnings.max} (default: 3), a configurable
 * punishment is triggered (kick/mute/ban).</p>
 *
 * <p>Warnings are persisted to {@code warnings.yml} in the plugin data folder.</p>
 */
public class WarnManager {

    // ── Fields ────────────────────────────────────────────────────────────────

    private final NovaChat plugin;

    /** YAML file that persists warning data. */
    private final File file;

    /** In-memory YAML configuration for warnings. */
    private final YamlConfiguration config;

    /** Maps player UUIDs to their current warning count. */
    private final Map<UUID, Integer> warningCounts;

    // ── Constructor ───────────────────────────────────────────────────────────

    public WarnManager(NovaChat plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "warnings.yml");
        // A missing warnings.yml gives an empty configuration, so loadAll() finds no section and
        // returns early.
        this.config = YamlConfiguration.loadConfiguration(file);
        this.warningCounts = new ConcurrentHashMap<>();

        loadAll();
    }

    // ── Data I/O ──────────────────────────────────────────────────────────────

    /**
     * Loads all warning counts from the YAML file into memory.
     *
     * <p>Called once during construction. Invalid UUID keys are silently skipped.</p>
     */
    private void loadAll() {
        if (config.getConfigurationSection("warns") == null) return;

        for (String key : config.getConfigurationSection("warns").getKeys(false)) {
            try {
                // Each player is stored as their UUID string key under "warns"
                UUID uuid = UUID.fromString(key);
                // A non-numeric value under a valid UUID key reads as 0 and is still put into the
                // map.
                int count = config.getInt("warns." + key);
                warningCounts.put(uuid, count);
            } catch (IllegalArgumentException ignored) {
                // Skip entries with invalid UUID keys
            }
        }
    }

    /**
     * Persists all warning counts to the YAML file.
     *
     * <p>Clears the old {@code warns} section first to remove players who have
     * been reset to zero warnings (avoids stale data accumulating).</p>
     */
    public synchronized void saveAll() {

        config.set("warns", null);
        for (Map.Entry<UUID, Integer> entry : warningCounts.entrySet()) {
            config.set("warns." + entry.getKey().toString(), entry.getValue());
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save warnings.yml!", e);
        }
    }

    // ── Query API ─────────────────────────────────────────────────────────────

    /**
     * Returns the current warning count for a player.
     *
     * @param uuid Player UUID.
     * @return Number of active warnings (0 if none).
     */
    public int getWarnings(UUID uuid) {
        return warningCounts.getOrDefault(uuid, 0);
    }

    // ── Mutation API ──────────────────────────────────────────────────────────

    /**
     * Adds a warning to a player.
     *
     * <p>If the player reaches the {@code warnings.max} threshold, the configured
     * punishment (kick/mute/ban) is applied and their warning count
     * is reset to zero.</p>
     *
     * @param player The player to warn.
     * @param reason The reason for the warning.
     * @return The player's new warning count (before any reset).
     */
    public int addWarning(Player player, String reason) {
        UUID uuid = player.getUniqueId();
        int count = getWarnings(uuid) + 1;
        warningCounts.put(uuid, count);
        // The incremented count is queued for disk before the threshold check. When the threshold
        // is hit, a second queued write from resetWarnings() removes the key.
        saveAsync(uuid);

        int max = plugin.getConfig().getInt("warnings.max", 3);
        // With max 3, the third warning punishes and resets the count, yet this method still
        // returns 3. A max of 1 or less punishes on every warning.
        if (count >= max) {
            triggerPunishment(player);
            // Reset the warning count after punishment is applied
            resetWarnings(uuid);
        }

        return count;
    }

    /**
     * Resets a player's warning count to zero.
     *
     * @param uuid Player UUID.
     */
    public void resetWarnings(UUID uuid) {
        warningCounts.remove(uuid);
        // With no count in memory, the queued write removes the player's key from the YAML section.
        saveAsync(uuid);
    }

    /** Saves warning data asynchronously to avoid blocking the main thread. */
    private void saveAsync(UUID uuid) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The same lock as saveAll(), so the two never change or write the config at once.
            synchronized (WarnManager.this) {
                // Only this player's key is changed, to the count in memory when the write runs, so
                // writes that run out of order still leave the latest count. The rest of the
                // section is left as it was loaded or last written.
                config.set("warns." + uuid.toString(), warningCounts.get(uuid));
                try {
                    config.save(file);
                } catch (IOException e) {
                    plugin.getLogger().log(Level.SEVERE, "Could not save warnings.yml asynchronously!", e);
                }
            }
        });
    }

    // ── Punishment ────────────────────────────────────────────────────────────

    /**
     * Applies the configured punishment to a player who has exceeded the warning limit.
     *
     * <p>Configured via {@code warnings.action} (mute/kick/ban; anything else mutes) and
     * {@code warnings.duration} (for mutes) in {@code config.yml}.</p>
     *
     * @param player The player to punish.
     */
    private void triggerPunishment(Player player) {
        // The config is read on the calling thread, and the lambda below captures these values as
        // they were at warning time.
        String action = plugin.getConfig().getString("warnings.action", "mute").toLowerCase();
        String durationStr = plugin.getConfig().getString("warnings.duration", "1h");
        String reason = "Превышен лимит предупреждений";

        // The punishment is applied on the main thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Java matches cases by value, not by position, so listing default first does not stop
            // "kick" or "ban" from matching.
            switch (action) {
                // Mute is used for "mute" and for any unrecognized action
                default -> {
                    // durationStr is parsed here, but the chat message shows it raw. An
                    // unparseable string gives a 0 ms mute that expires at once.
                    long ms = TempMuteManager.parseDuration(durationStr);
                    plugin.getTempMuteManager().mute(player.getUniqueId(), ms, reason);
                    player.sendMessage(plugin.getMessageManager().parse(
                            "<red>Вы были автоматически замучены на " + durationStr + 
                            " за превышение предупреждений!</red>"));
                }
                case "kick" -> player.kick(plugin.getMessageManager().parse(
                        "<red>Вы были кикнуты!\nПричина: " + reason + "</red>"));
                case "ban" -> {
                    // Bans by name with a null expiry, which Bukkit treats as a permanent ban.
                    Bukkit.getBanList(BanList.Type.NAME)
                            .addBan(player.getName(), reason, null, "Console");
                    player.kick(plugin.getMessageManager().parse(
                            "<red>Вы забанены!\nПричина: " + reason + "</red>"));
                }
            }

            // Broadcast punishment to all players and console
            String announce = plugin.getConfig().getString("warnings.broadcast",
                    "<red>Игрок {player} был наказан за превышение лимита предупреждений!</red>");
            // The broadcast runs after every action, including kick and ban. {action} is the
            // configured string, even an unrecognized one that was handled as a mute.
            Bukkit.broadcast(plugin.getMessageManager().parse(
                    announce.replace("{player}", player.getName())
                            .replace("{action}", action)));
        });
    }
}
