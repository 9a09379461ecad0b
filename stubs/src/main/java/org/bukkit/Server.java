// Stand-in for the Paper server and its API, not the real server: it loads plugins by their
// plugin.yml, keeps players, runs commands, events and tasks, and prints what reaches whom.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.luckperms.api.LuckPerms;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.MemoryEconomy;
import org.bukkit.craftbukkit.MemoryLuckPerms;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final boolean echo;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BanList nameBans = new BanList();
    private final MemoryEconomy economy = new MemoryEconomy();
    private final MemoryLuckPerms luckPerms = new MemoryLuckPerms();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> permissions = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final File userCache;
    private volatile boolean markup;
    private volatile boolean running = true;

    /**
     * A server in that folder (plugin data in plugins/NAME). Vault, with an in-memory economy,
     * LuckPerms, with in-memory prefixes and suffixes, and PlaceholderAPI are installed; echo prints
     * every output line to standard output too.
     */
    public Server(File folder, boolean echo) {
        this.folder = folder;
        this.echo = echo;
        this.userCache = new File(folder, "usercache.txt");
        Bukkit.setServer(this);
        try {
            if (userCache.isFile()) Files.readAllLines(userCache.toPath()).forEach(name -> seen.add(name.toLowerCase()));
        } catch (IOException e) {
            print("[WARN] Cannot read " + userCache + ": " + e);
        }
        servicesManager.register(Economy.class, economy, addPlugin("Vault"), ServicePriority.Normal);
        servicesManager.register(LuckPerms.class, luckPerms.api(), addPlugin("LuckPerms"), ServicePriority.Normal);
        addPlugin("PlaceholderAPI");
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ── What plugins call ─────────────────────────────────────────────────────

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BanList getBanList(BanList.Type type) { return nameBans; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    /**
     * Unknown names create a new world here, while Bukkit's getWorld returns null for a world that
     * is not loaded.
     */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    public Collection<Player> getOnlinePlayers() {
        synchronized (online) {
            return new ArrayList<>(online.values());
        }
    }

    public Player getPlayerExact(String name) {
        synchronized (online) {
            return online.get(name.toLowerCase());
        }
    }

    /** The exact name, else the shortest online name that starts with it. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** To every online player and the console. */
    public int broadcast(Component message) {
        Collection<Player> players = getOnlinePlayers();
        players.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        return new Inventory(owner, size, title);
    }

    public boolean isOp(String name) { return ops.contains(name.toLowerCase()); }

    /** A node set for the player wins; else the plugin.yml default; else only operators have it. */
    public boolean hasPermission(String name, String node) {
        Boolean set = permissions.getOrDefault(name.toLowerCase(), Map.of()).get(node);
        if (set != null) return set;
        boolean op = isOp(name);
        // Only true, false and not op are told apart here. Bukkit also reads spellings such as
        // notop or !op as not-op, which this stub treats as op.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    // ── Host side: plugins ────────────────────────────────────────────────────

    /** An installed plugin that does nothing but answer to its name. */
    public Plugin addPlugin(String name) {
        JavaPlugin plugin = new JavaPlugin() { };
        byte[] yml = ("name: " + name + "\nversion: '1.0'\n").getBytes(StandardCharsets.UTF_8);
        plugin.init(this, new PluginDescriptionFile(new ByteArrayInputStream(yml)), new File(folder, "plugins/" + name), Server.class.getClassLoader());
        plugin.setEnabled(true);
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** Loads every plugins/*.jar by its plugin.yml and enables it. */
    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (Exception e) {
                print("[SEVERE] Could not load " + jar + ": " + e);
            }
        }
    }

    /** Loads and enables the plugin whose plugin.yml that class loader holds. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml");
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        description.getCommands().forEach((name, settings) -> {
            PluginCommand command = new PluginCommand(name, String.valueOf(settings.getOrDefault("usage", "/" + name)), plugin);
            commands.put(name.toLowerCase(), command);
            if (settings.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.putIfAbsent(String.valueOf(alias).toLowerCase(), command));
            }
        });
        description.getPermissions().forEach((node, settings) ->
                permissionDefaults.put(node, String.valueOf(settings.getOrDefault("default", "op")).toLowerCase()));
        pluginManager.addPlugin(plugin);
        print("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.setEnabled(true);
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + description.getName(), t);
            disable(plugin);
        }
        return plugin;
    }

    private void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        // Bukkit also unregisters the plugin's services when disabling it; this stub leaves them
        // registered.
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterEvents(plugin);
        plugin.setEnabled(false);
    }

    // ── Host side: players, commands and time ─────────────────────────────────

    /** Null when the name is banned; at is null for world 0 64 0. */
    public Player join(String name, Location at) {
        if (nameBans.isBanned(name)) {
            print("[" + name + " kicked] You are banned from this server: " + nameBans.getReason(name));
            return null;
        }
        Player player = getPlayerExact(name);
        if (player != null) return player;
        player = new Player(this, name, at == null ? new Location(getWorld("world"), 0, 64, 0) : at, seen.contains(name.toLowerCase()));
        synchronized (online) {
            online.put(name.toLowerCase(), player);
        }
        PlayerJoinEvent event = pluginManager.callEvent(new PlayerJoinEvent(player, Component.text(name + " joined the game", NamedTextColor.YELLOW)));
        if (seen.add(name.toLowerCase())) {
            try {
                Files.writeString(userCache.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                print("[WARN] Cannot write " + userCache + ": " + e);
            }
        }
        if (event.joinMessage() != null) broadcast(event.joinMessage());
        return player;
    }

    public void quit(Player player) {
        if (getPlayerExact(player.getName()) != player) return;
        PlayerQuitEvent event = pluginManager.callEvent(new PlayerQuitEvent(player, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW)));
        synchronized (online) {
            online.remove(player.getName().toLowerCase());
        }
        player.setOnline(false);
        if (event.quitMessage() != null) broadcast(event.quitMessage());
    }

    /** What a player types: "/..." runs a command, anything else fires the chat event. */
    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatchCommand(player, text.substring(1));
            return;
        }
        // The event fires on the calling thread here, while Paper fires AsyncChatEvent for player
        // chat off the main thread.
        AsyncChatEvent event = pluginManager.callEvent(new AsyncChatEvent(player, Component.text(text)));
        if (!event.isCancelled()) {
            // The line goes to every online player and the console, with no per-viewer rendering
            // as in Paper.
            broadcast(Component.text("<").append(player.displayName()).append(Component.text("> ")).append(event.message()));
        }
    }

    /** A false result from the executor shows the command's usage. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        // Labels with a plugin prefix, such as novachat:msg, are not resolved here, unlike in
        // Bukkit.
        String label = parts[0].toLowerCase();
        PluginCommand command = commands.get(label);
        // A disabled plugin's command answers as unknown here, while Bukkit throws a
        // CommandException for it. The command's permission from plugin.yml is not checked before
        // the executor either, unlike in Bukkit.
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length))) {
                // An empty usage still sends one empty line here, while Bukkit sends nothing for
                // it.
                for (String line : command.getUsage().replace("<command>", label).split("\n")) {
                    sender.sendMessage(Component.text(line));
                }
            }
        } catch (Throwable t) {
            command.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", t);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
        }
        return true;
    }

    /** Clicks a slot of the window the player has open; slots past the top reach the player's own inventory. */
    public void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print(player.getName() + " has no inventory open");
            return;
        }
        int topSize = view.getTopInventory().getSize();
        Inventory clicked = slot < 0 ? null : slot < topSize ? view.getTopInventory() : view.getBottomInventory();
        int index = slot < topSize ? slot : slot - topSize;
        if (clicked != null && index >= clicked.getSize()) clicked = null;
        pluginManager.callEvent(new InventoryClickEvent(view, clicked, index));
    }

    public void tick() { scheduler.tick(); }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Waits for async work and runs the ticks its callbacks need, until nothing is left for the next tick. */
    public void settle() {
        for (int i = 0; i < 1000; i++) {
            scheduler.awaitAsync();
            if (!scheduler.hasTaskForNextTick()) return;
            tick();
        }
    }

    public boolean isRunning() { return running; }

    /** Lets async work finish, disables every plugin, then stops the workers. */
    public void stop() {
        if (!running) return;
        running = false;
        print("[INFO] Stopping the server");
        scheduler.awaitAsync();
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin javaPlugin) disable(javaPlugin);
        }
        scheduler.awaitAsync();
        scheduler.shutdown();
    }

    // ── Host side: console and output ─────────────────────────────────────────

    public MemoryEconomy getEconomy() { return economy; }

    public void setOp(String name, boolean op) {
        if (op) ops.add(name.toLowerCase()); else ops.remove(name.toLowerCase());
    }

    public void setPermission(String name, String node, boolean value) {
        permissions.computeIfAbsent(name.toLowerCase(), key -> new ConcurrentHashMap<>()).put(node, value);
    }

    /** One console line; see the README for the list. */
    public void console(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) return;
        try {
            switch (a[0].toLowerCase()) {
                case "join" -> join(a[1], a.length >= 6 ? new Location(getWorld(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])) : null);
                case "quit" -> quit(online(a[1]));
                case "op", "deop" -> {
                    setOp(a[1], a[0].equalsIgnoreCase("op"));
                    print("[server] " + a[1] + (isOp(a[1]) ? " is now an operator" : " is no longer an operator"));
                }
                case "perm" -> {
                    setPermission(a[1], a[2], a.length < 4 || Boolean.parseBoolean(a[3]));
                    print("[server] " + a[1] + " " + a[2] + " = " + hasPermission(a[1], a[2]));
                }
                case "hand" -> {
                    Material material = Material.matchMaterial(a[2]);
                    if (material == null) throw new IllegalArgumentException("Unknown material " + a[2]);
                    online(a[1]).getInventory().setItemInMainHand(new ItemStack(material, a.length > 3 ? Integer.parseInt(a[3]) : 1));
                    print("[server] " + a[1] + " holds " + material);
                }
                case "money" -> {
                    economy.setBalance(offlineUuid(a[1]), Double.parseDouble(a[2]));
                    print("[server] " + a[1] + " has " + a[2]);
                }
                case "meta" -> {
                    String[] typed = line.stripLeading().split(" ", 4);
                    luckPerms.setMeta(offlineUuid(a[1]), a[2], typed[3]);
                    print("[server] " + a[1] + " " + a[2] + " = \"" + typed[3] + "\"");
                }
                case "as" -> {
                    String[] typed = line.trim().split("\\s+", 3);
                    online(a[1]).chat(typed.length < 3 ? "" : typed[2]);
                }
                case "click" -> click(online(a[1]), Integer.parseInt(a[2]));
                case "markup" -> {
                    markup = !markup;
                    print("[server] markup " + (markup ? "on" : "off"));
                }
                case "stop" -> stop();
                default -> {
                    if (a[0].startsWith("/")) dispatchCommand(console, line.trim().substring(1));
                    else print("[server] Unknown console line: " + line);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            print("[server] Missing a value in: " + line);
        } catch (RuntimeException e) {
            print("[server] " + e.getMessage());
        }
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Plain text, or MiniMessage markup after the console line "markup". */
    public String render(Component message) {
        return markup ? MiniMessage.miniMessage().serialize(message) : PlainTextComponentSerializer.plainText().serialize(message);
    }

    public void print(String line) {
        output.add(line);
        if (echo) System.out.println(line);
    }

    /** Every line printed so far, oldest first. */
    public List<String> output() { return output; }
}
