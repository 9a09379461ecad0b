/*
 * Broadcasts configured announcement messages in a fixed rotation from a repeating scheduler task.
 * startAnnouncements always cancels any running task first, so calling it again after a config
 * change restarts the rotation with the new settings; stopAnnouncements cancels it.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.util.List;

import org.bukkit.Bukkit;

public class AnnouncerManager {

    private final NovaChat plugin;
    /**
     * -1 marks that no task is scheduled, which makes stopAnnouncements a no-op.
     */
    private int taskID = -1;
    /**
     * Not reset on restart, so the rotation continues where it left off; the modulo when reading
     * keeps it in range if the new list is shorter.
     */
    private int index = 0;

    public AnnouncerManager(NovaChat plugin) {
        this.plugin = plugin;
    }

    public void startAnnouncements() {
        stopAnnouncements(); // Cancel previous active tasks

        if (!plugin.getConfig().getBoolean("announcer.enabled", false)) {
            return;
        }

        List<String> messages = plugin.getConfig().getStringList("announcer.messages");
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // Seconds are converted to ticks at 20 per second; the default 120 s gives 2400 ticks,
        // used both as the first delay and as the period.
        long intervalTicks = plugin.getConfig().getLong("announcer.interval-seconds", 120) * 20L;

        // Schedule synchronous repeating task
        taskID = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            String rawMsg = messages.get(index % messages.size());
            Bukkit.broadcast(plugin.getMessageManager().parse(rawMsg));
            index = (index + 1) % messages.size();
        }, intervalTicks, intervalTicks).getTaskId();
    }

    public void stopAnnouncements() {
        if (taskID != -1) {
            Bukkit.getScheduler().cancelTask(taskID);
            taskID = -1;
        }
    }
}
