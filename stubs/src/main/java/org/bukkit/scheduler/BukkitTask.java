// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
}
