// Stand-in for PlaceholderAPI, not the real plugin: it knows the %player_name% placeholder only.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return player == null || text == null ? text : text.replace("%player_name%", player.getName());
    }
}
