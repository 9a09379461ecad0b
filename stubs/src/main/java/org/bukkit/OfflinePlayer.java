// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    boolean hasPlayedBefore();
}
