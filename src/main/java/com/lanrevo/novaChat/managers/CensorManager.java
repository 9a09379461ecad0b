/*
 * Replaces text matching configured regular expressions in chat messages. reload reads the enabled
 * flag, the replacement text and the pattern list from config, compiling each pattern
 * case-insensitively, including non-ASCII letters. censor applies the patterns in order to a
 * message unless censoring is off, no pattern compiled, or the player holds the bypass permission.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class CensorManager {

    private final NovaChat plugin;
    private final List<Pattern> censorPatterns;
    private String replacement = "***";
    private boolean enabled = true;

    public CensorManager(NovaChat plugin) {
        this.plugin = plugin;
        this.censorPatterns = new ArrayList<>();
        reload();
    }

    public void reload() {
        this.enabled = plugin.getConfig().getBoolean("censor.enabled", true);
        this.replacement = plugin.getConfig().getString("censor.replacement", "***");
        // Cleared before recompiling so that a reload replaces the pattern list rather than
        // appending to it.
        this.censorPatterns.clear();

        List<String> list = plugin.getConfig().getStringList("censor.patterns");
        if (list != null) {
            for (String regex : list) {
                try {
                    censorPatterns.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to compile censor pattern: " + regex);
                }
            }
        }
    }

    /**
     * Cleans a message string from bad words and regex matches
     */
    public String censor(String message, Player player) {
        if (!enabled || censorPatterns.isEmpty()) {
            return message;
        }

        // Bypass if player has permission
        if (player != null && player.hasPermission("novachat.censor.bypass")) {
            return message;
        }

        String censored = message;
        // Each pattern runs on the output of the previous one, so a later pattern can match text
        // produced by an earlier replacement.
        for (Pattern pattern : censorPatterns) {
            Matcher matcher = pattern.matcher(censored);
            // The replacement is a replaceAll replacement string, so any $ or backslash in it is
            // read as a group reference or escape.
            censored = matcher.replaceAll(replacement);
        }
        return censored;
    }
}
