/*
 * Gives every test a fresh server in its own temporary folder, a local HTTP endpoint for the
 * update check, and helpers that act as players or as the console. Each action helper calls settle
 * afterwards, so scheduled and async work has run before the test asserts. restart stops the
 * server and builds a new one on the same folder, which keeps config, data files and the user
 * cache between the two. The reading helpers turn received components into plain text or markup,
 * and read data files and the SQLite database directly.
 */
package com.lanrevo.novaChat;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test on a stand-in server in a temporary folder, with NovaChat loaded from the class
 * path's plugin.yml as the server loads it from its jar. The update check reads a versions list
 * served on this machine; the spam cooldown is off unless a test turns it on.
 */
abstract class ServerTest {

    @TempDir
    Path folder;
    Server server;
    NovaChat plugin;
    HttpServer versionsServer;
    /**
     * Volatile because the HTTP server's thread reads it, while a test may change it before a
     * restart.
     */
    volatile String versions = "[{\"id\":\"a\",\"version_number\":\"1.0.0\"}]";

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back when the config is
        // written.
        versionsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versionsServer.createContext("/versions", exchange -> {
            byte[] body = versions.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        versionsServer.start();
        Path config = folder.resolve("plugins/NovaChat/config.yml");
        Files.createDirectories(config.getParent());
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            // Both replaces only act if config.yml holds these exact texts; otherwise the update
            // check and the spam cooldown keep their shipped settings.
            Files.writeString(config, new String(in.readAllBytes(), UTF_8)
                    .replace("https://api.modrinth.com/v2/project/novachat/version",
                            "http://127.0.0.1:" + versionsServer.getAddress().getPort() + "/versions")
                    .replace("spam:\n  enabled: true", "spam:\n  enabled: false"));
        }
        start();
    }

    void start() throws Exception {
        server = new Server(folder.toFile(), false);
        // The test class loader holds plugin.yml on the class path, so the plugin is loaded as it
        // would be from a jar.
        plugin = (NovaChat) server.loadPlugin(getClass().getClassLoader());
        server.settle();
    }

    void restart() throws Exception {
        // The new Server uses the same folder, so saved files carry over.
        server.stop();
        start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
        versionsServer.stop(0);
    }

    /** Sets a config value and saves config.yml, so a reload or restart keeps it. */
    void setConfig(String path, Object value) throws Exception {
        plugin.getConfig().set(path, value);
        plugin.getConfig().save(new File(plugin.getDataFolder(), "config.yml"));
    }

    Player join(String name) {
        return join(name, "world", 0);
    }

    Player join(String name, String world, double x) {
        // Settling lets the join's scheduled and async work finish before the caller looks at the
        // player.
        Player player = server.join(name, new Location(server.getWorld(world), x, 64, 0));
        server.settle();
        return player;
    }

    /** The player types the text: a command or chat. */
    void type(Player player, String text) {
        player.chat(text);
        server.settle();
    }

    void click(Player player, int slot) {
        server.click(player, slot);
        server.settle();
    }

    void console(String command) {
        server.console("/" + command);
        server.settle();
    }

    static List<String> texts(Player player) {
        return player.received().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    static String last(Player player) {
        List<String> texts = texts(player);
        // Null, not an exception, when the player got nothing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** The last message with its colours, hovers and clicks as MiniMessage markup. */
    static String lastMarkup(Player player) {
        List<Component> received = player.received();
        // Unlike last, this throws when nothing was received.
        return MiniMessage.miniMessage().serialize(received.get(received.size() - 1));
    }

    /** The console's lines: "[console] text" and the log. */
    List<String> consoleLines() {
        return server.output();
    }

    String dataFile(String name) throws Exception {
        return Files.readString(plugin.getDataFolder().toPath().resolve(name), UTF_8);
    }

    List<List<String>> sql(String query) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        // Opens database.db directly with the SQLite JDBC driver; column indexes start at 1.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db"));
             ResultSet result = connection.createStatement().executeQuery(query)) {
            while (result.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) row.add(result.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }
}
