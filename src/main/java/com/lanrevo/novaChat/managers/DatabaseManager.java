/*
 * Stores nicknames, a private-message log and per-player message counts through one SQLite
 * connection. initDatabase has to run first: until it sets the connection, prepare throws, so
 * writes are only logged as failures and reads hand back their empty value. Writes go through
 * update and reads through query. Both schedule the statement with runTaskAsynchronously and run
 * it while holding the instance lock, so statements on the shared connection never overlap, and
 * closeConnection takes the same lock. query delivers its result later through a callback
 * scheduled with runTask, and SQL errors are logged rather than thrown to the caller.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;

/**
 * SQLite storage in the plugin data folder for nicknames, private messages and message counts.
 * Every statement runs off the main thread, and every callback runs back on the main thread.
 */
public class DatabaseManager {

    /** Reads the rows of a query into the value handed to its callback. */
    private interface RowReader<T> {
        /**
         * Called inside the try-with-resources that owns the ResultSet, so the reader must finish
         * all reading before it returns.
         */
        T read(ResultSet rows) throws SQLException;
    }

    private final NovaChat plugin;
    /**
     * Null until initDatabase succeeds. It is shared by every async task, which is why each use
     * sits inside synchronized (this).
     */
    private Connection connection;
    /**
     * Checked by update and query before they schedule anything. Once it is false, writes are
     * dropped and reads answer with their empty value, but tasks that were already queued still
     * run and fail in prepare.
     */
    private boolean enabled;

    public DatabaseManager(NovaChat plugin) {
        this.plugin = plugin;
        // Defaults to true when the key is absent from config.yml.
        this.enabled = plugin.getConfig().getBoolean("database.enabled", true);
    }

    /**
     * Opens database.db and creates the tables. On failure the error is logged and the database
     * stays disabled.
     */
    public void initDatabase() {
        // When the config turns the database off, no file is created and the connection stays
        // null.
        if (!enabled) return;
        try {
            // Makes sure the folder exists before the database file inside it is opened.
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // IF NOT EXISTS lets every start reuse the tables and the rows already stored.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS nicknames (uuid TEXT PRIMARY KEY, nickname TEXT NOT NULL)");
                // The AUTOINCREMENT id records insertion order, and the history query sorts on it
                // rather than on time.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS private_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "time INTEGER NOT NULL, sender TEXT NOT NULL, receiver TEXT NOT NULL, message TEXT NOT NULL)");
                // The uuid primary key is the conflict target that the upsert in
                // incrementMessageCount depends on.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS message_counts (uuid TEXT PRIMARY KEY, name TEXT NOT NULL, count INTEGER NOT NULL)");
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not open the database, database features are disabled!", e);
            // From here on, update drops writes and query hands its empty value straight to the
            // callback.
            enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Synchronized so the close waits for any statement that another thread is running.
     */
    public synchronized void closeConnection() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the database!", e);
        }
        // Cleared even when close threw, so later calls stop scheduling work.
        enabled = false;
    }

    public void saveNickname(UUID uuid, String nickname) {
        // Because uuid is the primary key, a second nickname for the same player replaces the
        // first row.
        update("INSERT OR REPLACE INTO nicknames (uuid, nickname) VALUES (?, ?)", uuid.toString(), nickname);
    }

    public void removeNickname(UUID uuid) {
        update("DELETE FROM nicknames WHERE uuid = ?", uuid.toString());
    }

    /**
     * Hands the stored nickname to the callback, or null when there is none.
     */
    public void loadNickname(UUID uuid, Consumer<String> callback) {
        // rows.next() is false when there is no row, which gives null. Null is also the empty
        // value, so a disabled or failed database looks the same to the callback as a player with
        // no nickname.
        query("SELECT nickname FROM nicknames WHERE uuid = ?", rows -> rows.next() ? rows.getString(1) : null,
                null, callback, uuid.toString());
    }

    public void logPrivateMessage(String sender, String receiver, String message) {
        // The timestamp is taken on the calling thread when the message is logged, not when the
        // async insert runs.
        update("INSERT INTO private_messages (time, sender, receiver, message) VALUES (?, ?, ?, ?)",
                System.currentTimeMillis(), sender, receiver, message);
    }

    public void incrementMessageCount(UUID uuid, String name) {
        // The first call for a uuid inserts count 1, and each later call adds 1 and overwrites the
        // name. For example, three calls for Alice leave one row holding Alice and 3.
        update("INSERT INTO message_counts (uuid, name, count) VALUES (?, ?, 1) "
                + "ON CONFLICT(uuid) DO UPDATE SET count = count + 1, name = excluded.name", uuid.toString(), name);
    }

    /**
     * The newest {@code limit} messages between the two names in either direction, oldest first.
     * Each row is {epoch millis, sender, receiver, message}.
     */
    public void getPrivateMessageHistory(String player, String other, int limit, Consumer<List<String[]>> callback) {
        // The parameters player, other, other, player cover both directions, and NOCASE lets names
        // match whatever their case. For example, with 5 stored messages and a limit of 3, DESC
        // picks ids 5, 4 and 3, and the reverse below hands them back as 3, 4, 5.
        query("SELECT time, sender, receiver, message FROM private_messages "
                        + "WHERE (sender = ? COLLATE NOCASE AND receiver = ? COLLATE NOCASE) "
                        + "OR (sender = ? COLLATE NOCASE AND receiver = ? COLLATE NOCASE) ORDER BY id DESC LIMIT ?",
                rows -> {
                    List<String[]> result = new ArrayList<>();
                    while (rows.next()) {
                        // time is read with getString, so the epoch millis reach the caller as
                        // text.
                        result.add(new String[] {rows.getString(1), rows.getString(2), rows.getString(3), rows.getString(4)});
                    }
                    // Turns the newest-first rows from the query into oldest-first order.
                    Collections.reverse(result);
                    return result;
                }, new ArrayList<>(), callback, player, other, other, player, limit);
    }

    /**
     * Player names to message counts, highest count first.
     */
    public void getTopChatters(int limit, Consumer<Map<String, Integer>> callback) {
        query("SELECT name, count FROM message_counts ORDER BY count DESC LIMIT ?", rows -> {
            // A LinkedHashMap keeps the count-descending order of the rows. A HashMap would lose
            // the ranking.
            Map<String, Integer> result = new LinkedHashMap<>();
            while (rows.next()) {
                result.put(rows.getString(1), rows.getInt(2));
            }
            return result;
        }, new LinkedHashMap<>(), callback, limit);
    }

    private void update(String sql, Object... params) {
        // When disabled, the write is dropped without any notice to the caller.
        if (!enabled) return;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Holding the same lock as query and closeConnection keeps statements on the single
            // connection from overlapping.
            synchronized (this) {
                try (PreparedStatement statement = prepare(sql, params)) {
                    statement.executeUpdate();
                } catch (SQLException e) {
                    plugin.getLogger().log(Level.WARNING, "Database update failed!", e);
                }
            }
        });
    }

    /**
     * The callback gets {@code empty} when the database is disabled or the query fails.
     */
    private <T> void query(String sql, RowReader<T> reader, T empty, Consumer<T> callback, Object... params) {
        if (!enabled) {
            // Even when disabled, the callback runs in a later task and never during this call, so
            // callers see the same timing either way.
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(empty));
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Starts as the empty value, so a failed query hands empty to the callback instead of
            // skipping it.
            T result = empty;
            synchronized (this) {
                try (PreparedStatement statement = prepare(sql, params); ResultSet rows = statement.executeQuery()) {
                    result = reader.read(rows);
                } catch (SQLException e) {
                    plugin.getLogger().log(Level.WARNING, "Database query failed!", e);
                }
            }
            // Copies the result into an effectively final local so the lambda below can capture
            // it.
            T value = result;
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(value));
        });
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        // Covers both cases: the connection was never opened or it has been closed. Callers catch
        // the SQLException and log it.
        if (connection == null || connection.isClosed()) throw new SQLException("The database is closed");
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters are numbered from 1. setObject lets the driver bind the Long, String
            // and Integer values by their type.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
