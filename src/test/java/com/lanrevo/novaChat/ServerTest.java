package com.lanrevo.novaChat;

import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test on a stand-in server in a temporary folder, with NovaChat loaded from the class
 * path's plugin.yml as the server loads it from its jar.
 */
abstract class ServerTest {

    @TempDir
    Path folder;
    Server server;
    NovaChat plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder.toFile(), false);
        plugin = (NovaChat) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** What the player received, as plain text. */
    static List<String> texts(Player player) {
        return player.received().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }
}
