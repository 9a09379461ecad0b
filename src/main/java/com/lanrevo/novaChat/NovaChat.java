/*
 * Plugin entry point that, on enable, records which optional companion plugins are present, builds
 * the managers in a fixed order starting with configuration and the database, starts the announcer
 * and an optional repeating chat-game timer, then registers listeners and commands and starts a
 * background update check. Other code reaches the managers, integration flags and update status
 * through the getters and the static instance. Each player's current channel is kept in a
 * concurrent map held here, with a configured default for players who never chose one. On disable,
 * announcements stop, the database connection closes and four managers save their data, each only
 * if it was created.
 */
package com.lanrevo.novaChat;

import com.lanrevo.novaChat.commands.ChatColorCommand;
import com.lanrevo.novaChat.commands.MsgCommand;
import com.lanrevo.novaChat.commands.NovaChatCommand;
import com.lanrevo.novaChat.commands.ReplyCommand;
import com.lanrevo.novaChat.commands.UnifiedCommands;
import com.lanrevo.novaChat.listeners.ChatListener;
import com.lanrevo.novaChat.listeners.GUIListener;
import com.lanrevo.novaChat.listeners.PlayerListener;
import com.lanrevo.novaChat.managers.AnnouncerManager;
import com.lanrevo.novaChat.managers.CensorManager;
import com.lanrevo.novaChat.managers.ChatGameManager;
import com.lanrevo.novaChat.managers.ColorManager;
import com.lanrevo.novaChat.managers.ConfigManager;
import com.lanrevo.novaChat.managers.DatabaseManager;
import com.lanrevo.novaChat.managers.HistoryManager;
import com.lanrevo.novaChat.managers.IgnoreManager;
import com.lanrevo.novaChat.managers.LogManager;
import com.lanrevo.novaChat.managers.MessageManager;
import com.lanrevo.novaChat.managers.SocialSpyManager;
import com.lanrevo.novaChat.managers.SpamManager;
import com.lanrevo.novaChat.managers.TempMuteManager;
import com.lanrevo.novaChat.managers.WarnManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public final class NovaChat extends JavaPlugin {

    /**
     * Assigned at the very start of onEnable, so getInstance returns null until the plugin has
     * been enabled.
     */
    private static NovaChat instance;

    // Managers
    private ConfigManager configManager;
    /**
     * Each manager field stays null until onEnable reaches its construction, which is why
     * onDisable checks every one before using it.
     */
    private DatabaseManager databaseManager;
    private MessageManager messageManager;
    private ColorManager colorManager;
    private SpamManager spamManager;
    private IgnoreManager ignoreManager;
    private SocialSpyManager socialSpyManager;
    private HistoryManager historyManager;
    private AnnouncerManager announcerManager;
    private CensorManager censorManager;
    private TempMuteManager tempMuteManager;
    private WarnManager warnManager;
    private LogManager logManager;
    private ChatGameManager chatGameManager;

    // Integration states
    private boolean luckPermsEnabled = false;
    private boolean vaultEnabled = false;
    private boolean placeholderApiEnabled = false;

    // Updates
    private String latestVersion = null;
    /**
     * Both update fields are written only by the background update task; until it finishes, or if
     * it fails or gets a non-200 response, the version stays null and the flag false.
     */
    private boolean updateAvailable = false;

    // Channels states
    private final ConcurrentHashMap<UUID, String> playerChannels = new ConcurrentHashMap<>();

    /**
     * A player with no entry gets the configured default-channel, or "local" if that key is
     * absent; the default is read from config on every call and never stored in the map. Values
     * set through setPlayerChannel come back lower-cased, while the default is returned exactly as
     * configured.
     */
    public String getPlayerChannel(UUID uuid) {
        return playerChannels.getOrDefault(uuid, getConfig().getString("default-channel", "local"));
    }

    /**
     * Replaces any earlier choice and lower-cases the name, e.g. "Global" is stored as "global"; a
     * null channel throws a NullPointerException from toLowerCase.
     */
    public void setPlayerChannel(UUID uuid, String channel) {
        playerChannels.put(uuid, channel.toLowerCase());
    }

    @Override
    public void onEnable() {
        // Set before anything else, so code run while the managers below are being built can
        // already reach the plugin through getInstance.
        instance = this;

        // Print watermark for console
        printWatermark();

        // Check soft-dependencies
        checkIntegrations();

        // Initialize Managers
        this.configManager = new ConfigManager(this);
        // Configuration is loaded and the database initialised before any feature manager is
        // constructed; the integration flags have already been set by checkIntegrations above.
        this.configManager.loadConfigs();

        this.databaseManager = new DatabaseManager(this);
        this.databaseManager.initDatabase();

        this.messageManager = new MessageManager(this);
        this.colorManager = new ColorManager(this);
        this.spamManager = new SpamManager(this);
        this.ignoreManager = new IgnoreManager(this);
        // SocialSpyManager is the only manager built without a reference to the plugin.
        this.socialSpyManager = new SocialSpyManager();
        this.historyManager = new HistoryManager(this);
        this.censorManager = new CensorManager(this);
        this.tempMuteManager = new TempMuteManager(this);
        this.warnManager = new WarnManager(this);
        this.logManager = new LogManager(this);
        this.chatGameManager = new ChatGameManager(this);
        this.announcerManager = new AnnouncerManager(this);

        // Start announcer
        this.announcerManager.startAnnouncements();

        // Start a chat game every interval
        if (getConfig().getBoolean("chat-games.enabled", true)) {
            // Converts seconds to server ticks at 20 ticks per second, e.g. the default 300 s
            // gives 6000 ticks. That value is both the first delay and the period, so the first
            // game starts one full interval after enable. The task runs on the main server thread,
            // and Bukkit cancels it when the plugin is disabled.
            long gameTicks = getConfig().getLong("chat-games.interval-seconds", 300) * 20L;
            Bukkit.getScheduler().runTaskTimer(this, chatGameManager::startRandomGame, gameTicks, gameTicks);
        }

        // Register listeners
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);

        // Register commands
        registerCommands();

        // Check for updates on Modrinth asynchronously
        checkUpdatesAsync();

        getLogger().info("NovaChat successfully enabled and optimized!");
    }

    @Override
    public void onDisable() {
        // Each manager is null-checked because onEnable may have stopped partway, for instance if
        // a constructor threw, and Bukkit then still calls onDisable.
        if (announcerManager != null) {
            announcerManager.stopAnnouncements();
        }
        if (databaseManager != null) {
            databaseManager.closeConnection();
        }
        if (colorManager != null) {
            colorManager.saveAll();
        }
        if (ignoreManager != null) {
            ignoreManager.saveAll();
        }
        if (warnManager != null) {
            warnManager.saveAll();
        }
        if (tempMuteManager != null) {
            tempMuteManager.saveAll();
        }
        getLogger().info("NovaChat successfully disabled.");
    }

    /**
     * Writes a fixed banner to the console log, one logger call per line.
     */
    private void printWatermark() {
        getLogger().info("===============================================");
        getLogger().info("    _   _                      ____ _           _  ");
        getLogger().info("   | \\ | | ___  __   ____ _   / ___| |__   __ _| |_");
        getLogger().info("   |  \\| |/ _ \\ \\ \\ / / _` | | |   | '_ \\ / _` | __|");
        getLogger().info("   | |\\  | (_) | \\ V / (_| | | |___| | | | (_| | |_ ");
        getLogger().info("   |_| \\_|\\___/   \\_/ \\__,_|  \\____|_| |_|\\__,_|\\__|");
        getLogger().info("                                                   ");
        getLogger().info("        NovaChat Plugin by ExampleAuthor - v1.0.0       ");
        getLogger().info("        Optimized for high load & Paper 1.21.1     ");
        getLogger().info("===============================================");
    }

    /**
     * Sets an integration flag only when the server has a plugin of that name loaded; the check
     * looks at presence, not at whether that plugin is enabled, and the flags are never cleared
     * afterwards.
     */
    private void checkIntegrations() {
        if (getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            luckPermsEnabled = true;
            getLogger().info("Integrated with LuckPerms for prefixes & suffixes.");
        }
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            vaultEnabled = true;
            getLogger().info("Integrated with Vault for economy features.");
        }
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderApiEnabled = true;
            getLogger().info("Integrated with PlaceholderAPI for variables expansion.");
        }
    }

    private void registerCommands() {
        // Core commands
        registerCommand("novachat", new NovaChatCommand(this));
        registerCommand("chatcolor", new ChatColorCommand(this));

        // Feature DMs
        registerCommand("msg", new MsgCommand(this));
        registerCommand("reply", new ReplyCommand(this));

        // Advanced and Moderation Commands
        var unified = new UnifiedCommands(this);
        // The same instance is the executor, and the tab completer if it implements TabCompleter,
        // for all fifteen names below, so any state it holds is shared across these commands.
        registerCommand("ignore", unified);
        registerCommand("socialspy", unified);
        registerCommand("history", unified);
        registerCommand("broadcast", unified);
        registerCommand("showitem", unified);
        registerCommand("clearchat", unified);
        registerCommand("mutechat", unified);
        registerCommand("channel", unified);
        registerCommand("me", unified);
        registerCommand("nick", unified);
        registerCommand("kick", unified);
        registerCommand("tempmute", unified);
        registerCommand("warn", unified);
        registerCommand("msghistory", unified);
        registerCommand("topchat", unified);
    }

    /**
     * getCommand returns null for a name not declared in the plugin's descriptor, and that command
     * is then silently left unregistered. A tab completer is attached only when the executor also
     * implements TabCompleter; other commands keep Bukkit's default completion.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        if (command != null) {
            command.setExecutor(executor);
            if (executor instanceof TabCompleter tabCompleter) {
                command.setTabCompleter(tabCompleter);
            }
        }
    }

    /**
     * The request runs on a Bukkit async thread, so the 5-second connect and 5-second read
     * timeouts never stall the main server thread.
     */
    private void checkUpdatesAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                // The versions list; by default that of the Modrinth project "novachat"
                URL url = new URL(getConfig().getString("update-check.url", "https://api.modrinth.com/v2/project/novachat/version"));
                // The address comes from update-check.url with a built-in default; a malformed
                // value throws and is logged by the catch below as a single warning.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "NovaChat-ExampleAuthor/1.0.0 (Paper-1.21.1)");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                // Any status other than 200 ends the check without logging and leaves both update
                // fields untouched.
                if (connection.getResponseCode() == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without newlines; the search below needs only the text of
                    // the first key and its value.
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();

                    // Manual parsing of JSON array of versions without Gson
                    String body = response.toString();
                    // Uses the first "version_number" in the body, so the result is whichever
                    // version the response lists first. The offset 18 is the length of the search
                    // string (quote, key, quote, colon, quote), so index lands on the value's
                    // first character and endIndex on its closing quote; e.g.
                    // "version_number":"abc" yields abc.
                    if (body.contains("\"version_number\":\"")) {
                        int index = body.indexOf("\"version_number\":\"") + 18;
                        int endIndex = body.indexOf("\"", index);
                        this.latestVersion = body.substring(index, endIndex);

                        String currentVer = getDescription().getVersion();
                        // This is a case-insensitive string inequality, not an ordering: any
                        // listed version that differs from the running one, higher or lower, sets
                        // updateAvailable.
                        if (!currentVer.equalsIgnoreCase(this.latestVersion)) {
                            this.updateAvailable = true;
                            getLogger().info("New version of NovaChat is available: v" + this.latestVersion + "! (Current: v" + currentVer + ")");
                        } else {
                            getLogger().info("You are running the latest version of NovaChat (v" + currentVer + ")");
                        }
                    }
                }
            } catch (Exception e) {
                getLogger().log(Level.WARNING, "Failed to check for updates from Modrinth: " + e.getMessage());
            }
        });
    }

    // Getters for managers
    public static NovaChat getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public ColorManager getColorManager() { return colorManager; }
    public SpamManager getSpamManager() { return spamManager; }
    public IgnoreManager getIgnoreManager() { return ignoreManager; }
    public SocialSpyManager getSocialSpyManager() { return socialSpyManager; }
    public HistoryManager getHistoryManager() { return historyManager; }
    public AnnouncerManager getAnnouncerManager() { return announcerManager; }
    public CensorManager getCensorManager() { return censorManager; }
    public TempMuteManager getTempMuteManager() { return tempMuteManager; }
    public WarnManager getWarnManager() { return warnManager; }
    public LogManager getLogManager() { return logManager; }
    public ChatGameManager getChatGameManager() { return chatGameManager; }

    // Integration status getters
    public boolean isLuckPermsEnabled() { return luckPermsEnabled; }
    public boolean isVaultEnabled() { return vaultEnabled; }
    public boolean isPlaceholderApiEnabled() { return placeholderApiEnabled; }

    // Update status getters
    public String getLatestVersion() { return latestVersion; }
    public boolean isUpdateAvailable() { return updateAvailable; }
}
