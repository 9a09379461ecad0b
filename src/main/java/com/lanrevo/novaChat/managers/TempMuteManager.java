package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages temporary chat mutes.
 *
 * <p>Mute state is stored in memory (fast lookup) and persisted to
 * {@code mutes.yml} in the plugin data folder so it survives server restarts.</p>
 *
 * <p>On construction, {@link #loadAll()} is called to restore state from disk.
 * {@link #saveAll()} persists state to disk.</p>
 */
public class TempMuteManager {

    // ── Fields ────────────────────────────────────────────────────────────────

    private final NovaChat plugin;

    /** YAML file handle for mutes.yml. */
    private final File file;

    /** YAML configuration wrapper around {@link #file}. */
    private final YamlConfiguration config;

    /** Maps player UUID → mute expiration timestamp (ms since epoch). */
    private final Map<UUID, Long> mutedPlayers;

    /** Maps player UUID → mute reason string. */
    private final Map<UUID, String> muteReasons;

    // ── Constructor ───────────────────────────────────────────────────────────

    public TempMuteManager(NovaChat plugin) {
        this.plugin = plugin;

        // Set up the data file
        file = new File(plugin.getDataFolder(), "mutes.yml");
        if (!file.exists()) {
            try {
                // The data folder may not exist on first start, so the parent directories are
                // created before the file.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create mutes.yml!", e);
            }
        }
        // A failed create still falls through to here, and the plugin starts with no stored mutes.
        config = YamlConfiguration.loadConfiguration(file);

        // The maps must exist before loadAll() fills them, so this assignment stays above that
        // call.
        mutedPlayers = new ConcurrentHashMap<>();
        muteReasons  = new ConcurrentHashMap<>();

        loadAll();
    }

    // ── Data I/O ──────────────────────────────────────────────────────────────

    /**
     * Loads all non-expired mutes from the YAML file into memory.
     * Called once during construction.
     */
    private void loadAll() {
        if (config.getConfigurationSection("mutes") == null) return;

        for (String key : config.getConfigurationSection("mutes").getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                // An entry with no expiration reads as 0 and is dropped as already expired. A
                // missing reason becomes "Moderation".
                long expiration = config.getLong("mutes." + key + ".expiration");
                String reason = config.getString("mutes." + key + ".reason", "Moderation");

                // Only load mutes that have not yet expired
                if (expiration > System.currentTimeMillis()) {
                    mutedPlayers.put(uuid, expiration);
                    muteReasons.put(uuid, reason);
                }
            } catch (IllegalArgumentException ignored) {
                // Skip entries with an invalid UUID key
            }
        }
    }

    /** Persists all active mutes to the YAML file. */
    public synchronized void saveAll() {
        // Clear the old section to avoid accumulating stale entries
        config.set("mutes", null);

        // Iterating a ConcurrentHashMap does not throw if mutes change during the save. Entries
        // added or removed mid-loop may or may not be written.
        for (Map.Entry<UUID, Long> entry : mutedPlayers.entrySet()) {
            // Skip expired mutes so the file doesn't grow unnecessarily
            if (entry.getValue() > System.currentTimeMillis()) {
                String path = "mutes." + entry.getKey().toString();
                config.set(path + ".expiration", entry.getValue());
                config.set(path + ".reason", muteReasons.getOrDefault(entry.getKey(), "Moderation"));
            }
        }

        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save mutes.yml!", e);
        }
    }

    // ── Query API ─────────────────────────────────────────────────────────────

    /**
     * Checks whether a player is currently muted.
     *
     * <p>If their mute has already expired, it is automatically removed and this
     * method returns {@code false}.</p>
     *
     * @param uuid Player UUID.
     * @return {@code true} if the player has an active mute.
     */
    public boolean isMuted(UUID uuid) {
        Long expiration = mutedPlayers.get(uuid);
        if (expiration == null) return false;

        // The comparison is strict, so a mute whose expiration equals the current millisecond
        // still counts as active. Expired entries are removed lazily here, and that triggers a
        // disk write.
        if (System.currentTimeMillis() > expiration) {
            // Mute has expired — clean up and allow the player to chat
            unmute(uuid);
            return false;
        }
        return true;
    }

    /**
     * Returns the remaining mute time in milliseconds, or {@code 0} if not muted.
     *
     * @param uuid Player UUID.
     * @return Remaining mute duration in ms.
     */
    public long getRemainingMuteTime(UUID uuid) {
        if (!isMuted(uuid)) return 0;
        // The value is read again after isMuted(), and the null check covers a removal made in
        // between.
        Long expiration = mutedPlayers.get(uuid);
        return expiration != null ? expiration - System.currentTimeMillis() : 0;
    }

    /**
     * Returns the reason for a player's mute, or "Moderation" if not specified.
     *
     * @param uuid Player UUID.
     * @return Mute reason string.
     */
    public String getMuteReason(UUID uuid) {
        return muteReasons.getOrDefault(uuid, "Moderation");
    }

    // ── Mutation API ──────────────────────────────────────────────────────────

    /**
     * Mutes a player for a given duration.
     * If the player is already muted, their mute is replaced with the new one.
     *
     * @param uuid       Player UUID.
     * @param durationMs Duration of the mute in milliseconds.
     * @param reason     Human-readable reason for the mute.
     */
    public void mute(UUID uuid, long durationMs, String reason) {
        // A zero or negative duration gives a mute that is already expired at the next check.
        // saveAsync() will not write it to disk.
        long expiration = System.currentTimeMillis() + durationMs;
        mutedPlayers.put(uuid, expiration);
        muteReasons.put(uuid, reason);
        saveAsync();
    }

    /**
     * Removes a player's mute immediately.
     *
     * @param uuid Player UUID.
     */
    public void unmute(UUID uuid) {
        mutedPlayers.remove(uuid);
        muteReasons.remove(uuid);
        saveAsync();
    }

    // ── Async Helpers ─────────────────────────────────────────────────────────

    /**
     * Saves mute data asynchronously to avoid blocking the main server thread.
     * In-memory state is updated immediately; the disk write happens separately.
     */
    private void saveAsync() {
        // Each call rewrites the whole mutes section from the in-memory maps, not just the changed
        // player. The maps are the source of truth.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The same lock as saveAll(), so the two never change or write the config at once.
            synchronized (TempMuteManager.this) {
                config.set("mutes", null);
                for (Map.Entry<UUID, Long> entry : mutedPlayers.entrySet()) {
                    if (entry.getValue() > System.currentTimeMillis()) {
                        String path = "mutes." + entry.getKey().toString();
                        config.set(path + ".expiration", entry.getValue());
                        config.set(path + ".reason", muteReasons.getOrDefault(entry.getKey(), "Moderation"));
                    }
                }
                try {
                    config.save(file);
                } catch (IOException e) {
                    plugin.getLogger().log(Level.SEVERE, "Could not save mutes.yml asynchronously!", e);
                }
            }
        });
    }

    // ── Time Format Helpers ───────────────────────────────────────────────────

    /**
     * Parses a human-readable duration string (e.g. "1h30m", "2d", "45s") into
     * milliseconds.
     *
     * <p>Supported units: {@code d} = days, {@code h} = hours, {@code m} = minutes,
     * {@code s} = seconds.</p>
     *
     * <p>If no recognizable unit is found, the string is treated as plain minutes
     * (e.g. "30" → 30 minutes).</p>
     *
     * @param durationStr Human-readable duration string.
     * @return Duration in milliseconds, or {@code 0} if unparseable.
     */
    public static long parseDuration(String durationStr) {
        if (durationStr == null || durationStr.isEmpty()) return 0;

        long totalMs = 0;
        // Every number-plus-unit pair is summed, and characters between pairs are ignored. "1h30m"
        // gives 3600000 + 1800000 = 5400000 ms, and "1x2m" gives 120000.
        Pattern p = Pattern.compile("(\\d+)([dhms])");
        // The input is lowercased, so "2D" and "2d" are parsed the same way.
        Matcher m = p.matcher(durationStr.toLowerCase());

        boolean found = false;
        while (m.find()) {
            found = true;
            long val;
            try {
                val = Long.parseLong(m.group(1));
            } catch (NumberFormatException e) {
                return 0; // A number too large for a long
            }
            String unit = m.group(2);
            switch (unit) {
                // val is a long, so the whole product is computed in long. 2d gives 2 * 86400000 =
                // 172800000.
                case "d" -> totalMs += val * 24 * 60 * 60 * 1000L;
                case "h" -> totalMs += val * 60 * 60 * 1000L;
                case "m" -> totalMs += val * 60 * 1000L;
                case "s" -> totalMs += val * 1000L;
            }
        }

        if (!found) {
            // No unit letter found — default to minutes
            try {
                // This only runs when no pair matched. "30" gives 1800000 ms, while "abc" or "1.5"
                // leaves 0.
                totalMs = Long.parseLong(durationStr) * 60 * 1000L;
            } catch (NumberFormatException ignored) { }
        }

        return totalMs;
    }

    /**
     * Formats a remaining time in milliseconds into a human-readable string.
     *
     * <p>Example outputs: {@code "5д 3ч"}, {@code "2ч 45м"}, {@code "30м 10с"}.</p>
     *
     * @param ms Remaining time in milliseconds.
     * @return Formatted time string.
     */
    public static String formatRemainingTime(long ms) {
        if (ms <= 0) return "0s";

        // Each unit is truncated from the previous one, and the output shows only the two largest
        // units. 93784000 ms gives 93784 s, 1563 min, 26 h and 1 day, shown as "1д 2ч".
        long secs  = ms / 1000;
        long mins  = secs / 60;
        long hours = mins / 60;
        long days  = hours / 24;

        if (days > 0)  return days + "д " + (hours % 24) + "ч";
        if (hours > 0) return hours + "ч " + (mins % 60) + "м";
        if (mins > 0)  return mins + "м " + (secs % 60) + "с";
        return secs + "с";
    }
}
