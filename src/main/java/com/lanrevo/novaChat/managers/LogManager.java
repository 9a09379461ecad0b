/*
 * Appends one line per call to chat.log, opening the file in append mode with UTF-8 and closing it
 * again each time. If the write fails, the error is logged and that message's line is lost.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * Appends every public chat message to chat.log in the plugin data folder.
 */
public class LogManager {

    private final NovaChat plugin;
    private final File file;

    public LogManager(NovaChat plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "chat.log");
    }

    /**
     * Synchronized so lines from concurrent chat events are never interleaved.
     */
    public synchronized void log(String player, String world, String channel, String message) {
        // Uses the server's local time zone and a 24-hour clock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
            // ChatTest expects lines such as "[…] [LOCAL] [world] Alice: Hello :heart:.", with the
            // time first and the message text after the player name.
            out.write("[" + time + "] [" + channel + "] [" + world + "] " + player + ": " + message + System.lineSeparator());
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not write chat.log!", e);
        }
    }
}
