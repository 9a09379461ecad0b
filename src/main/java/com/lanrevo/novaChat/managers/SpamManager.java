package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Controls per-player chat cooldowns (spam protection).
 *
 * <p>Every time a player sends a message we record the timestamp. If they try
 * to send again before the configured cooldown elapses, the message is blocked.</p>
 *
 * <p>All state is stored in {@link ConcurrentHashMap}s, which are safe when
 * chat events are processed on the async thread.</p>
 */
public class SpamManager {

    // ── Fields ────────────────────────────────────────────────────────────────

    private final NovaChat plugin;

    /** Maps player UUID → timestamp (ms) of their last allowed message. */
    private final ConcurrentHashMap<UUID, Long> lastMessageTimestamps;

    /**
     * Maps player UUID → timestamp (ms) of their last cooldown reminder.
     * Used to rate-limit the reminder message itself.
     */
    private final ConcurrentHashMap<UUID, Long> lastWarningTimestamps;

    // ── Constructor ───────────────────────────────────────────────────────────

    public SpamManager(NovaChat plugin) {
        this.plugin = plugin;
        this.lastMessageTimestamps = new ConcurrentHashMap<>();
        this.lastWarningTimestamps = new ConcurrentHashMap<>();
    }

    // ── Core API ──────────────────────────────────────────────────────────────

    /**
     * Checks whether a player is on cooldown (spamming).
     *
     * <p>If they are, the player receives a "slow down" message (rate-limited to
     * at most one reminder per {@code spam.warning-cooldown} seconds) and the
     * method returns {@code true} to signal the chat event should be cancelled.</p>
     *
     * @param player The player who is trying to send a message.
     * @return {@code true} if the message should be blocked, {@code false} otherwise.
     */
    public boolean checkSpam(Player player) {
        // Players with the bypass permission are never blocked
        if (player.hasPermission("novachat.bypass")) {
            return false;
        }

        // If spam protection is turned off in config, always allow
        if (!plugin.getConfig().getBoolean("spam.enabled", true)) {
            return false;
        }

        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        // Fractional seconds are kept: 3.0 gives 3000 ms and 1.5 gives 1500 ms. A value of 0 or
        // less can never satisfy the check below, so nobody is blocked.
        long cooldownMs = (long) (plugin.getConfig().getDouble("spam.cooldown-seconds", 3.0) * 1000);

        if (lastMessageTimestamps.containsKey(uuid)) {
            // Only allowed messages update this value, so blocked attempts do not extend the
            // cooldown. It always counts from the last message that went through.
            long lastMsgTime = lastMessageTimestamps.get(uuid);

            if (now - lastMsgTime < cooldownMs) {
                // Player is still on cooldown — send a rate-limited reminder
                long warningCooldownMs = (long) (plugin.getConfig().getDouble("spam.warning-cooldown", 5.0) * 1000);
                // With no earlier reminder the default 0 makes the gap huge, so the first blocked
                // message always gets a reminder.
                long lastWarnTime = lastWarningTimestamps.getOrDefault(uuid, 0L);

                if (now - lastWarnTime > warningCooldownMs) {
                    lastWarningTimestamps.put(uuid, now);
                    player.sendMessage(plugin.getMessageManager().parse(
                            "<red>Не флудите! Подождите еще " +
                            String.format("%.1f", (cooldownMs - (now - lastMsgTime)) / 1000.0) +
                            " сек.</red>"));
                }
                return true; // Block the message
            }
        }

        // Update the timestamp — player is allowed to send
        lastMessageTimestamps.put(uuid, now);
        return false; // Allow the message
    }

    /**
     * Checks if a message contains an excessive percentage of capital letters and,
     * if so, returns a lowercase version of the message.
     *
     * <p>This corrects any people shouting to all uppercase.</p>
     */
    public String processCaps(Player player, String message) {
        // Bypass check
        if (player.hasPermission("novachat.bypass")) return message;

        if (!plugin.getConfig().getBoolean("anti-caps.enabled", true)) {
            return message;
        }

        int minLength = plugin.getConfig().getInt("anti-caps.min-message-length", 6);
        // The length counts every character, including spaces and digits, not only letters.
        if (message.length() < minLength) {
            return message;
        }

        double maxPercent = plugin.getConfig().getDouble("anti-caps.max-uppercase-percentage", 60.0);
        int upperCount = 0;
        int letterCount = 0;

        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (Character.isLetter(c)) {
                letterCount++;
                if (Character.isUpperCase(c)) {
                    upperCount++;
                }
            }
        }

        // A message with no letters (digits or symbols only) is returned unchanged. Without this
        // check, 0/0 would give NaN.
        if (letterCount > 0) {
            double percent = (double) upperCount / letterCount * 100.0;
            // The comparison is strict. With 60.0, "HELLO there" is 5/10 = 50% and kept, while
            // "HELLO THERe" is 9/10 = 90% and lowercased.
            if (percent > maxPercent) {
                return message.toLowerCase();
            }
        }

        return message;
    }

    /**
     * Formats the chat message to look smarter and cleaner:
     * - Collapses runs of a repeated character but a digit to two (e.g. "здеееесь" -> "здеесь"),
     *   outside links
     * - Capitalizes the first letter
     * - Adds a period at the end if not present
     */
    public String formatSmartText(Player player, String message) {
        // Bypass check
        if (player.hasPermission("novachat.bypass")) return message;

        if (!plugin.getConfig().getBoolean("smart-format.enabled", true)) {
            return message;
        }

        if (message == null || message.trim().isEmpty()) {
            return message;
        }

        // A message is trimmed and has its whitespace runs collapsed only when it gets past the
        // checks above. Bypassing or disabled players get the raw text back.
        String formatted = message.trim();

        // 1. Clean spaces
        formatted = formatted.replaceAll("\\s+", " ");

        // 2. Remove repeating characters
        // Regex matches a link, kept as it is, or any character but a digit repeated 3 or more
        // times, which is replaced with a double character. "1000" stays a thousand.
        formatted = Pattern.compile("(?i)https?://\\S+|(\\D)\\1{2,}").matcher(formatted)
                .replaceAll(match -> match.group(1) == null ? Matcher.quoteReplacement(match.group()) : "$1$1");

        // 3. Capitalize first letter
        if (formatted.length() > 0) {
            char first = formatted.charAt(0);
            if (Character.isLetter(first) && Character.isLowerCase(first)) {
                formatted = Character.toUpperCase(first) + formatted.substring(1);
            }
        }

        // 4. Add period if it doesn't end with standard ending punctuation
        if (formatted.length() > 0) {
            char last = formatted.charAt(formatted.length() - 1);
            if (last != '.' && last != '!' && last != '?' && last != ')' && last != '(' && last != ',' && last != ';') {
                formatted = formatted + ".";
            }
        }

        // For example, "приииивет   всем" becomes "Приивет всем.".
        return formatted;
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    /**
     * Removes all state associated with a player.
     * Call this when a player disconnects to prevent memory leaks.
     *
     * @param uuid UUID of the disconnecting player.
     */
    public void cleanPlayer(UUID uuid) {
        // Both maps must be cleared together. A leftover warning timestamp would otherwise
        // suppress the first reminder after a reconnect.
        lastMessageTimestamps.remove(uuid);
        lastWarningTimestamps.remove(uuid);
    }
}
