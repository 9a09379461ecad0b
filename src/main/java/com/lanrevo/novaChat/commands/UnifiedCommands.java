/*
 * Routes fifteen chat and moderation commands through one CommandExecutor. onCommand picks a
 * handler by the registered command name. Each handler runs its guards (sender type, permission,
 * argument count, as needed) and stops with a message at the first one that fails. Texts come from
 * the config manager, get their {placeholders} filled by plain string replacement, and are turned
 * into components by the message manager's parse. Broadcast and nick share the same Vault charging
 * step. The msghistory and topchat handlers pass a callback to the database manager and send their
 * lines from it, while the global chat mute lives in ChatListener's static accessors.
 */
package com.lanrevo.novaChat.commands;

import com.lanrevo.novaChat.NovaChat;
import com.lanrevo.novaChat.listeners.ChatListener;
import com.lanrevo.novaChat.managers.TempMuteManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.minimessage.tag.standard.StandardTags;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only the plugin reference, so every handler reaches managers and config through it on each
 * call and no per-command state is kept in this class.
 */
public class UnifiedCommands implements CommandExecutor {

    /**
     * A MiniMessage instance that knows only color, decoration, gradient, rainbow and reset tags.
     * Any other tag in the text it parses, such as click or hover, is not acted on as a tag.
     */
    private static final MiniMessage STYLE_ONLY = MiniMessage.builder()
            .tags(TagResolver.resolver(StandardTags.color(), StandardTags.decorations(),
                    StandardTags.gradient(), StandardTags.rainbow(), StandardTags.reset()))
            .build();

    private final NovaChat plugin;

    /**
     * Round-trips stored text. It parses with STYLE_ONLY so only style tags take effect, then
     * serializes with the default MiniMessage so the result can be spliced into a MiniMessage
     * pattern. handleMsgHistory uses it on message bodies before the full pattern is parsed again.
     */
    private static String keepStyleTags(String text) {
        return MiniMessage.miniMessage().serialize(STYLE_ONLY.deserialize(text));
    }

    public UnifiedCommands(NovaChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatch uses command.getName(), the registered name, rather than label, so any alias a
        // player types reaches the same handler. Lowercasing makes the match independent of how
        // the name is cased.
        String cmd = command.getName().toLowerCase();
        
        switch (cmd) {
            case "ignore" -> { return handleIgnore(sender, args); }
            case "socialspy" -> { return handleSocialSpy(sender); }
            case "history" -> { return handleHistory(sender, args); }
            case "broadcast" -> { return handleBroadcast(sender, args); }
            case "showitem" -> { return handleShowItem(sender); }
            case "clearchat" -> { return handleClearChat(sender, args); }
            case "mutechat" -> { return handleMuteChat(sender); }
            case "channel" -> { return handleChannel(sender, args); }
            case "me" -> { return handleMe(sender, args); }
            case "nick" -> { return handleNick(sender, args); }
            case "kick" -> { return handleKick(sender, args); }
            case "tempmute" -> { return handleTempMute(sender, args); }
            case "warn" -> { return handleWarn(sender, args); }
            case "msghistory" -> { return handleMsgHistory(sender, args); }
            case "topchat" -> { return handleTopChat(sender, args); }
            // Returning false makes Bukkit show the command's usage text. Every handler above
            // returns true even on errors, because each one sends its own message.
            default -> { return false; }
        }
    }

    /**
     * Toggles whether the sender ignores another player. Bukkit.getPlayer resolves only online
     * players, and the self check compares UUIDs rather than names.
     */
    private boolean handleIgnore(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Только для игроков!</red>"));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(plugin.getMessageManager().parse("<red>Использование: /ignore <игрок></red>"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("player-not-found").replace("{player}", args[0])));
            return true;
        }
        if (player.getUniqueId().equals(target.getUniqueId())) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("ignore-self")));
            return true;
        }

        // toggleIgnore's boolean picks the reply: true means the pair was added, false means it
        // was removed.
        boolean added = plugin.getIgnoreManager().toggleIgnore(player.getUniqueId(), target.getUniqueId());
        String msgKey = added ? "ignore-added" : "ignore-removed";
        player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix(msgKey).replace("{player}", target.getName())));
        return true;
    }

    private boolean handleSocialSpy(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Только для игроков!</red>"));
            return true;
        }
        if (!player.hasPermission("novachat.socialspy")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }

        // toggleSpy returns the new state, and that state chooses the text put into {state}.
        boolean active = plugin.getSocialSpyManager().toggleSpy(player.getUniqueId());
        String state = active ? "ВКЛ" : "ВЫКЛ";
        player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("socialspy-toggled").replace("{state}", state)));
        return true;
    }

    /**
     * Unlike most handlers here, this one accepts the console as well as players, since only a
     * permission is checked.
     */
    private boolean handleHistory(CommandSender sender, String[] args) {
        if (!sender.hasPermission("novachat.history")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        // Default is 10 lines. A number below 1 is raised to 1, and text that fails to parse,
        // including values too large for an int, keeps the default. For example, /history 0 gives
        // 1 and /history abc gives 10.
        int count = 10;
        if (args.length > 0) {
            try { count = Math.max(1, Integer.parseInt(args[0])); } catch (NumberFormatException ignored) {}
        }
        List<Component> recent = plugin.getHistoryManager().getRecentHistory(count);
        if (recent.isEmpty()) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("history-empty")));
            return true;
        }
        // The title is read with getMessage, without the prefix, while the empty notice above uses
        // the prefixed form.
        sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessage("history-title")));
        for (Component c : recent) {
            sender.sendMessage(c);
        }
        return true;
    }

    private boolean handleBroadcast(CommandSender sender, String[] args) {
        if (!sender.hasPermission("novachat.broadcast")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("broadcast-usage")));
            return true;
        }

        // All arguments are joined with single spaces and legacy color codes are converted. The
        // text is then wrapped in the fixed announcement header before any charge is taken.
        StringBuilder sb = new StringBuilder();
        for (String arg : args) sb.append(arg).append(" ");
        String broadcastMsg = sb.toString().trim();
        broadcastMsg = plugin.getMessageManager().convertLegacyToMiniMessage(broadcastMsg);

        Component announcement = plugin.getMessageManager().parse(
                "<red><bold>[ОБЪЯВЛЕНИЕ]</bold></red> <yellow>" + broadcastMsg + "</yellow>");

        // Only player senders can be charged, so the console broadcasts for free. A charge needs
        // economy.enabled and Vault, and is skipped for holders of novachat.economy.bypass and for
        // operators.
        if (sender instanceof Player p) {
            double cost = plugin.getConfig().getDouble("economy.costs.broadcast", 50.0);
            boolean ecoEnabled = plugin.getConfig().getBoolean("economy.enabled", false) && plugin.isVaultEnabled();
            boolean bypassEco = p.hasPermission("novachat.economy.bypass") || p.isOp();

            if (ecoEnabled && !bypassEco) {
                Economy economy = Bukkit.getServicesManager().load(Economy.class);
                // If no Economy service is registered, the broadcast still goes out without a
                // charge. The balance is checked before the withdrawal, so a player short of the
                // cost (default 50.0) is stopped and nothing is taken.
                if (economy != null) {
                    if (economy.getBalance(p) < cost) {
                        p.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("economy-insufficient").replace("{cost}", String.valueOf(cost))));
                        return true;
                    }
                    economy.withdrawPlayer(p, cost);
                    p.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("economy-charged").replace("{cost}", String.valueOf(cost))));
                }
            }
        }

        // Reached on every path not stopped above, whether or not a charge was made.
        Bukkit.broadcast(announcement);
        return true;
    }

    /**
     * Refuses an empty main hand. Otherwise it sends the literal text [item] as the player's own
     * chat message, so it passes through the server's normal chat handling instead of being built
     * here.
     */
    private boolean handleShowItem(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Только для игроков!</red>"));
            return true;
        }
        if (!player.hasPermission("novachat.showitem")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("showitem-no-item")));
            return true;
        }
        player.chat("[item]");
        return true;
    }

    private boolean handleClearChat(CommandSender sender, String[] args) {
        if (!sender.hasPermission("novachat.clearchat")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }

        // With clear.confirm true (the default), the command runs only when the first argument is
        // confirm, in any case. With it false, any arguments or none are accepted.
        boolean requireConfirm = plugin.getConfig().getBoolean("clear.confirm", true);
        if (requireConfirm && (args.length == 0 || !args[0].equalsIgnoreCase("confirm"))) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("clear-confirm")));
            return true;
        }

        // Sends lines empty messages to each online player. With the default 100 lines and 20
        // players online, that is 2000 sends. The final broadcast names the sender.
        int lines = plugin.getConfig().getInt("clear.lines", 100);
        Component empty = plugin.getMessageManager().parse("");
        for (int i = 0; i < lines; i++) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMessage(empty);
            }
        }
        Bukkit.broadcast(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("clear-broadcast").replace("{player}", sender.getName())));
        return true;
    }

    private boolean handleMuteChat(CommandSender sender) {
        if (!sender.hasPermission("novachat.mutechat")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        // The mute flag is ChatListener's static state, so it is shared with the listener rather
        // than held here. The key follows the new state: muting when the flag was off picks
        // chat-muted-broadcast.
        boolean currentState = ChatListener.isChatMuted();
        ChatListener.setChatMuted(!currentState);
        String key = !currentState ? "chat-muted-broadcast" : "chat-unmuted-broadcast";
        Bukkit.broadcast(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix(key)));
        return true;
    }

    /**
     * The channel name is lowercased before any check, so GLOBAL is accepted and stored as global.
     * Only global and local pass, and each needs its own permission, novachat.chat.global or
     * novachat.chat.local.
     */
    private boolean handleChannel(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Только для игроков!</red>"));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(plugin.getMessageManager().parse("<red>Использование: /channel <global|local></red>"));
            return true;
        }
        String targetChannel = args[0].toLowerCase();
        if (!targetChannel.equals("global") && !targetChannel.equals("local")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("channel-not-found")));
            return true;
        }
        if (targetChannel.equals("global") && !player.hasPermission("novachat.chat.global")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        if (targetChannel.equals("local") && !player.hasPermission("novachat.chat.local")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }

        // The chosen channel is stored on the plugin, keyed by the player's UUID.
        plugin.setPlayerChannel(player.getUniqueId(), targetChannel);
        player.sendMessage(plugin.getMessageManager().parse(
                plugin.getConfigManager().getMessageWithPrefix("channel-switched").replace("{channel}", targetChannel)));
        return true;
    }

    private boolean handleMe(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Только для игроков!</red>"));
            return true;
        }
        if (!player.hasPermission("novachat.me")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(plugin.getMessageManager().parse("<red>Использование: /me <действие></red>"));
            return true;
        }

        // Arguments are joined with single spaces. formatMeAction builds the line, which then goes
        // to everyone through Bukkit.broadcast.
        StringBuilder sb = new StringBuilder();
        for (String arg : args) sb.append(arg).append(" ");
        String action = sb.toString().trim();

        Component meComponent = plugin.getMessageManager().formatMeAction(player, action);
        Bukkit.broadcast(meComponent);
        return true;
    }

    /**
     * Checks run in this order: sender type, permission, nick.enabled (default true), then the
     * argument. Only the first argument is used, so a nickname cannot contain spaces.
     */
    private boolean handleNick(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Только для игроков!</red>"));
            return true;
        }
        if (!player.hasPermission("novachat.nick")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        if (!plugin.getConfig().getBoolean("nick.enabled", true)) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("nick-disabled")));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(plugin.getMessageManager().parse("<red>Использование: /nick <ник|off></red>"));
            return true;
        }
        String targetNick = args[0];
        // off or reset, in any case, restores the account name as the display name, drops the
        // stored nickname and refreshes the tab name through the color manager. This path takes no
        // charge and skips the length check.
        if (targetNick.equalsIgnoreCase("off") || targetNick.equalsIgnoreCase("reset")) {
            player.displayName(Component.text(player.getName()));
            plugin.getDatabaseManager().removeNickname(player.getUniqueId());
            plugin.getColorManager().updatePlayerTabName(player);
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("nick-reset")));
            return true;
        }

        // The length check counts the raw argument, including any color markup, so tags use up
        // part of nick.max-length (default 16).
        int maxLength = plugin.getConfig().getInt("nick.max-length", 16);
        if (targetNick.length() > maxLength) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("nick-too-long").replace("{length}", String.valueOf(maxLength))));
            return true;
        }

        // Same charging rules as broadcast, with a default cost of 200.0. The charge is taken
        // before the nickname is applied, and a missing Economy service lets the change through
        // for free.
        double cost = plugin.getConfig().getDouble("economy.costs.nick", 200.0);
        boolean ecoEnabled = plugin.getConfig().getBoolean("economy.enabled", false) && plugin.isVaultEnabled();
        boolean bypassEco = player.hasPermission("novachat.economy.bypass") || player.isOp();

        if (ecoEnabled && !bypassEco) {
            Economy economy = Bukkit.getServicesManager().load(Economy.class);
            if (economy != null) {
                if (economy.getBalance(player) < cost) {
                    player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("economy-insufficient").replace("{cost}", String.valueOf(cost))));
                    return true;
                }
                economy.withdrawPlayer(player, cost);
                player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("economy-charged").replace("{cost}", String.valueOf(cost))));
            }
        }

        // formatNickname turns the raw argument into the one component used for both the display
        // name and the list name below.
        Component customNick = plugin.getMessageManager().formatNickname(player, targetNick);
        // The display name, the tab list name and the database record all change.
        player.displayName(customNick);
        plugin.getDatabaseManager().saveNickname(player.getUniqueId(), targetNick);
        player.playerListName(customNick);
        // The confirmation shows the nickname with its color stripped, while the display and list
        // names keep the formatted component.
        player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("nick-set").replace("{nick}", plugin.getMessageManager().stripColor(targetNick))));
        return true;
    }

    private boolean handleKick(CommandSender sender, String[] args) {
        if (!sender.hasPermission("novachat.kick")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        // A reason is required, so at least two arguments are needed. Every argument after the
        // player name is joined into the reason.
        if (args.length < 2) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Использование: /kick <игрок> <причина></red>"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("player-not-found").replace("{player}", args[0])));
            return true;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.length; i++) sb.append(args[i]).append(" ");
        String reason = sb.toString().trim();

        // Both templates are read from config on each call, with built-in defaults, and filled by
        // plain replacement. The broadcast text takes target.getName() before the kick happens.
        String kickFmt = plugin.getConfig().getString("kick.message", "Вы были кикнуты! Причина: {reason}").replace("{reason}", reason);
        String broadcastFmt = plugin.getConfig().getString("kick.broadcast", "{player} был кикнут за {reason}").replace("{player}", target.getName()).replace("{reason}", reason);

        // The target is kicked first, then the notice is broadcast.
        target.kick(plugin.getMessageManager().parse(kickFmt));
        Bukkit.broadcast(plugin.getMessageManager().parse(broadcastFmt));
        return true;
    }

    private boolean handleTempMute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("novachat.tempmute")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        // Needs a player name, a duration and at least one word of reason.
        if (args.length < 3) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Использование: /tempmute <игрок> <время: 1h, 30m, 2d> <причина></red>"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("player-not-found").replace("{player}", args[0])));
            return true;
        }

        // parseDuration turns text such as 30m into milliseconds. A result of zero or less is
        // treated as a bad format, and nothing is muted.
        long ms = TempMuteManager.parseDuration(args[1]);
        if (ms <= 0) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Неверный формат времени! Например: 1d, 12h, 30m.</red>"));
            return true;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < args.length; i++) sb.append(args[i]).append(" ");
        String reason = sb.toString().trim();

        // The mute is stored by UUID with the computed milliseconds. The messages show the
        // duration as typed, such as 30m, not the converted value.
        plugin.getTempMuteManager().mute(target.getUniqueId(), ms, reason);

        String staffMsg = plugin.getConfig().getString("tempmute.staff-message", "Вы замутили {player} на {duration}")
                .replace("{player}", target.getName()).replace("{duration}", args[1]).replace("{reason}", reason);
        // The target's message gets no {player} replacement. Both texts come from config with
        // built-in defaults.
        String playerMsg = plugin.getConfig().getString("tempmute.message", "Вы были замучены за {reason}")
                .replace("{duration}", args[1]).replace("{reason}", reason);

        sender.sendMessage(plugin.getMessageManager().parse(staffMsg));
        target.sendMessage(plugin.getMessageManager().parse(playerMsg));
        return true;
    }

    private boolean handleWarn(CommandSender sender, String[] args) {
        if (!sender.hasPermission("novachat.warn")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Использование: /warn <игрок> <причина></red>"));
            return true;
        }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("player-not-found").replace("{player}", args[0])));
            return true;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.length; i++) sb.append(args[i]).append(" ");
        String reason = sb.toString().trim();

        // warnings.max (default 3) is only filled into {max} here. Nothing in this handler acts
        // when the count reaches it.
        int max = plugin.getConfig().getInt("warnings.max", 3);
        // addWarning returns the target's warning count including this one, and that number fills
        // {warns}.
        int count = plugin.getWarnManager().addWarning(target, reason);

        // Both templates are read with getMessage, without the prefix.
        String playerFmt = plugin.getConfigManager().getMessage("warn-given")
                .replace("{reason}", reason).replace("{warns}", String.valueOf(count)).replace("{max}", String.valueOf(max));
        String broadcastFmt = plugin.getConfigManager().getMessage("warn-broadcast")
                .replace("{player}", target.getName()).replace("{reason}", reason)
                .replace("{warns}", String.valueOf(count)).replace("{max}", String.valueOf(max));

        target.sendMessage(plugin.getMessageManager().parse(playerFmt));
        Bukkit.broadcast(plugin.getMessageManager().parse(broadcastFmt));
        return true;
    }

    /**
     * Shows stored private messages between the sender and a named player. The name is passed as
     * typed, so the other player need not be online.
     */
    private boolean handleMsgHistory(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse("<red>Только для игроков!</red>"));
            return true;
        }
        if (!player.hasPermission("novachat.msghistory")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(plugin.getMessageManager().parse("<red>Использование: /msghistory <игрок> [количество]</red>"));
            return true;
        }

        // Count follows the same rules as /history: default 10, minimum 1, and unparsable text
        // keeps the default.
        int count = 10;
        if (args.length > 1) {
            try { count = Math.max(1, Integer.parseInt(args[1])); } catch (NumberFormatException ignored) {}
        }

        String targetName = args[0];
        // count is reassigned above, so the lambda cannot capture it. limit is the final copy that
        // the lambda uses.
        int limit = count;

        player.sendMessage(plugin.getMessageManager().parse("<gray>Загрузка истории личных сообщений...</gray>"));
        // The handler returns true right after making the request. The history lines are sent from
        // the callback, after the loading line.
        plugin.getDatabaseManager().getPrivateMessageHistory(player.getName(), targetName, limit, result -> {
            if (result.isEmpty()) {
                player.sendMessage(plugin.getMessageManager().parse("<gray>История пуста.</gray>"));
                return;
            }
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessage("msghistory-title").replace("{player}", targetName)));
            String pattern = plugin.getConfigManager().getMessage("msghistory-format");
            // Each row is read as epoch milliseconds, sender, receiver and message text at indexes
            // 0 to 3. Only the time of day is shown, in the server's default time zone, so rows
            // from different days look alike.
            for (String[] pm : result) {
                Date d = new Date(Long.parseLong(pm[0]));
                String timeStr = new SimpleDateFormat("HH:mm:ss").format(d);
                player.sendMessage(plugin.getMessageManager().parse(
                        pattern.replace("{time}", timeStr)
                                .replace("{sender}", pm[1])
                                .replace("{receiver}", pm[2])
                                .replace("{message}", keepStyleTags(pm[3]))));
            }
        });
        return true;
    }

    /**
     * Accepts any sender with the permission, including the console, and the callback replies to
     * that same sender.
     */
    private boolean handleTopChat(CommandSender sender, String[] args) {
        if (!sender.hasPermission("novachat.topchat")) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }

        sender.sendMessage(plugin.getMessageManager().parse("<gray>Загрузка статистики...</gray>"));
        // Asks for the top 10 chatters. They are numbered from 1 in the iteration order of the
        // returned map, so the ranking shown is whatever order that map yields.
        plugin.getDatabaseManager().getTopChatters(10, result -> {
            if (result.isEmpty()) {
                sender.sendMessage(plugin.getMessageManager().parse("<gray>Статистика пуста.</gray>"));
                return;
            }
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessage("topchat-title")));
            int index = 1;
            String format = plugin.getConfigManager().getMessage("topchat-format");
            for (Map.Entry<String, Integer> entry : result.entrySet()) {
                sender.sendMessage(plugin.getMessageManager().parse(
                        format.replace("{index}", String.valueOf(index))
                                .replace("{player}", entry.getKey())
                                .replace("{count}", String.valueOf(entry.getValue()))));
                index++;
            }
        });
        return true;
    }
}
