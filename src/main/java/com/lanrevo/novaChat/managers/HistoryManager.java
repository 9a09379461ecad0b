/*
 * Keeps the most recent chat components in memory, capped at 100, and returns the newest ones on
 * request. A concurrent queue holds them, so additions and the copy taken for reading can come
 * from different threads.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.Component;

public class HistoryManager {

    private final NovaChat plugin;
    private final ConcurrentLinkedQueue<Component> chatHistory;
    private final int maxHistorySize = 100;

    public HistoryManager(NovaChat plugin) {
        this.plugin = plugin;
        this.chatHistory = new ConcurrentLinkedQueue<>();
    }

    /**
     * Saves a message into the memory queue
     */
    public void addMessage(Component message) {
        chatHistory.add(message);
        
        // Keep within capacity threshold
        while (chatHistory.size() > maxHistorySize) {
            // The oldest entries are dropped first; after the 101st addition the size returns to
            // 100.
            chatHistory.poll();
        }
    }

    /**
     * Retrieves the last 'count' messages
     */
    public List<Component> getRecentHistory(int count) {
        List<Component> all = new ArrayList<>(chatHistory);
        int size = all.size();
        if (size == 0) return new ArrayList<>();
        
        int limit = Math.min(count, size);
        // With 100 stored and count 20, this returns entries 80–99 in oldest-to-newest order, as a
        // view over a fresh copy that later additions do not change.
        return all.subList(size - limit, size);
    }
}
