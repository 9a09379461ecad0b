/*
 * Turns raw player text into Adventure components for public chat, private messages, action lines
 * and nicknames. Every formatter first checks a colour permission (or operator status): without
 * it, legacy codes and MiniMessage tags are stripped and the rest is escaped, and with it, legacy
 * codes become tags and only colour-style tags are resolved. Chat, private and action text then go
 * through processTags, which expands the bracket tags and makes URLs clickable. Finally a config
 * template is parsed with a placeholder token in place of the message, and the message component
 * is spliced into that tree with replaceText.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.minimessage.tag.standard.StandardTags;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MessageManager {

    private final NovaChat plugin;
    /**
     * Full MiniMessage with every standard tag; used for templates, tooltips and escaped player
     * text.
     */
    private final MiniMessage miniMessage;
    /**
     * Resolves only colour, decoration, gradient, rainbow and reset tags, so players with colour
     * permission can style text, while tags such as click or hover are not resolved from their
     * input.
     */
    private final MiniMessage colorOnlyMiniMessage;
    /**
     * Emoji shortcode to symbol, filled once in the constructor and only read afterwards.
     */
    private final Map<String, String> emojis;

    public MessageManager(NovaChat plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.colorOnlyMiniMessage = MiniMessage.builder()
                .tags(TagResolver.builder()
                        .resolver(StandardTags.color())
                        .resolver(StandardTags.decorations())
                        .resolver(StandardTags.gradient())
                        .resolver(StandardTags.rainbow())
                        .resolver(StandardTags.reset())
                        .build())
                .build();
        this.emojis = new HashMap<>();
        initEmojis();
    }

    private void initEmojis() {
        emojis.put(":smile:", "☺");
        emojis.put(":heart:", "❤");
        emojis.put(":star:", "★");
        emojis.put(":yes:", "✔");
        emojis.put(":no:", "✖");
        emojis.put(":arrow:", "➔");
        emojis.put(":fire:", "🔥");
        emojis.put(":warn:", "⚠");
    }

    // --- PARSE ---

    /**
     * Парсит сообщение, автоматически конвертируя Legacy-коды в MiniMessage.
     */
    public Component parse(String text) {
        // Legacy codes are converted first, so one string may mix & codes and MiniMessage tags;
        // the full parser then honours every tag, click and hover included.
        return miniMessage.deserialize(convertLegacyToMiniMessage(text));
    }

    // --- CORE FORMATTING ---

    public Component formatMessage(Player player, String formatTemplate, String rawMessage, String playerColorCode) {
        // Emojis are swapped in before censoring, so the censor sees the symbols rather than the
        // shortcodes.
        String processedMessage = replaceEmojis(rawMessage);
        processedMessage = plugin.getCensorManager().censor(processedMessage, player);

        String prefix = getPlayerPrefix(player);
        String suffix = getPlayerSuffix(player);
        String nameWithGroup = player.getDisplayName();
        String nameOnly = player.getName();
        // Group label for the tooltip: the prefix with legacy codes removed, or "Игрок" when no
        // prefix was found (LuckPerms off, user not loaded, or no prefix set).
        String groupOnly = prefix.isEmpty() ? "Игрок" : stripColor(prefix).trim();

        // Данные для тултипа
        int warningsCount = plugin.getWarnManager().getWarnings(player.getUniqueId());
        int maxWarnings = plugin.getConfig().getInt("warnings.max", 3);
        // The economy provider is looked up again on every message; with Vault off or no provider
        // registered, the balance shown is 0.
        Economy economy = plugin.isVaultEnabled() ? Bukkit.getServicesManager().load(Economy.class) : null;
        double playerBalance = economy != null ? economy.getBalance(player) : 0;

        // Тултип в MiniMessage
        String hoverText = "<gold>Информация об игроке " + nameOnly + "</gold>\n" +
                "<gray>Группа: </gray><yellow>" + groupOnly + "</yellow>\n" +
                "<gray>Баланс: </gray><green>$" + (int)playerBalance + "</green>\n" +
                "<gray>Предупреждения: </gray><red>" + warningsCount + "/" + maxWarnings + "</red>\n\n" +
                "<gray>Нажмите, чтобы отправить ЛС</gray>";

        String coloredName;
        // Three cases: a tag such as "<gradient:red:blue>" gives tag name "gradient" and the
        // output "<gradient:red:blue>Steve</gradient>"; a legacy code such as "&c" is just
        // prefixed and converted later with the template; null or empty falls back to gray.
        if (playerColorCode != null && !playerColorCode.isEmpty()) {
            if (playerColorCode.startsWith("<") && playerColorCode.endsWith(">")) {
                String tag = playerColorCode.substring(1, playerColorCode.length() - 1);
                String tagName = tag;
                if (tag.contains(":")) {
                    tagName = tag.split(":")[0];
                }
                coloredName = playerColorCode + nameOnly + "</" + tagName + ">";
            } else {
                coloredName = playerColorCode + nameOnly;
            }
        } else {
            coloredName = "<gray>" + nameOnly + "</gray>";
        }

        // Ник с тултипом и подстановкой /msg по клику
        String playerReplacement = "<hover:show_text:\"" + hoverText + "\"><click:suggest_command:\"/msg " + nameOnly + " \">" + coloredName + "</click></hover>";

        // Plain substring replacement; {color_code} is removed entirely, and {message} is left for
        // the splice at the end.
        String template = formatTemplate
                .replace("{prefix}", prefix)
                .replace("{suffix}", suffix)
                .replace("{player}", playerReplacement)
                .replace("{color_code}", "");

        if (plugin.isPlaceholderApiEnabled()) {
            // PlaceholderAPI runs over the whole template, including the inserted prefix, suffix
            // and hover markup.
            template = PlaceholderAPI.setPlaceholders(player, template);
        }

        // Конвертируем шаблон в MiniMessage
        template = convertLegacyToMiniMessage(template);

        // --- ЦВЕТ ТЕКСТА СООБЩЕНИЯ ---
        String messageMiniText = processedMessage;
        // Without permission both legacy codes and MiniMessage tags are removed; operators always
        // count as permitted.
        if (!player.hasPermission("novachat.color.chat") && !player.isOp()) {
            messageMiniText = stripColor(processedMessage);
            // Пытаемся сбросить любые оставшиеся теги
            messageMiniText = miniMessage.stripTags(messageMiniText);
        } else {
            messageMiniText = convertLegacyToMiniMessage(processedMessage);
        }

        Component rawMessageComponent;
        if (!player.hasPermission("novachat.color.chat") && !player.isOp()) {
            // Escaping makes any '<' left in the text show literally instead of being read as a
            // tag by the full parser.
            rawMessageComponent = miniMessage.deserialize(miniMessage.escapeTags(messageMiniText));
        } else {
            rawMessageComponent = colorOnlyMiniMessage.deserialize(messageMiniText);
        }
        // Bracket tags are matched on the component's text after colour parsing, so styled runs
        // keep their colour around the inserted pieces.
        Component finalMessageComponent = processTags(player, rawMessageComponent);

        // Вставка сообщения через реплейс в дереве
        String fullTemplateString = template.replace("{message}", "<message_placeholder>");
        Component fullBase = miniMessage.deserialize(fullTemplateString);

        return fullBase.replaceText(builder -> builder.match("<message_placeholder>").replacement(finalMessageComponent));
    }

    /**
     * Plain substring replacement for each entry, e.g. "I :heart: it" becomes "I ❤ it"; text
     * without shortcodes comes back unchanged.
     */
    private String replaceEmojis(String message) {
        String result = message;
        for (Map.Entry<String, String> entry : emojis.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Never returns null: every missing piece (LuckPerms disabled, no service, user not loaded, no
     * prefix) yields "".
     */
    private String getPlayerPrefix(Player player) {
        if (plugin.isLuckPermsEnabled()) {
            LuckPerms lp = Bukkit.getServicesManager().load(LuckPerms.class);
            if (lp != null) {
                User user = lp.getUserManager().getUser(player.getUniqueId());
                if (user != null) {
                    String prefix = user.getCachedData().getMetaData().getPrefix();
                    return prefix != null ? prefix : "";
                }
            }
        }
        return "";
    }

    /**
     * Same lookup chain as the prefix, reading the suffix instead, and also never null.
     */
    private String getPlayerSuffix(Player player) {
        if (plugin.isLuckPermsEnabled()) {
            LuckPerms lp = Bukkit.getServicesManager().load(LuckPerms.class);
            if (lp != null) {
                User user = lp.getUserManager().getUser(player.getUniqueId());
                if (user != null) {
                    String suffix = user.getCachedData().getMetaData().getSuffix();
                    return suffix != null ? suffix : "";
                }
            }
        }
        return "";
    }

    /**
     * Removes only legacy codes; MiniMessage tags pass through untouched.
     */
    public String stripColor(String text) {
        if (text == null) return "";

        // 1. HEX формата §x§R§R§G§G§B§B, стандартные §, & и короткие HEX (§#RRGGBB)
        String stripped = text.replaceAll("(?i)[§&]x([§&][a-f0-9]){6}", "");
        stripped = stripped.replaceAll("(?i)[§&][0-9a-fk-or]", "");
        stripped = stripped.replaceAll("(?i)[§&]#([A-Fa-f0-9]{6})", "");

        // 2. Вычищаем оставшиеся символы §
        stripped = stripped.replace("§", "");

        return stripped;
    }

    /**
     * Автоматически конвертирует Legacy-коды Bukkit и Spigot (Hex) в MiniMessage теги.
     * @param text Входящий текст с § или & кодами.
     * @return Текст, готовый для MiniMessage.deserialize().
     */
    public String convertLegacyToMiniMessage(String text) {
        // Null gives an empty string, so callers can deserialize the result without a check.
        if (text == null) return "";
        String parsed = text;

        // 1. Сначала HEX формата §x§R§R§G§G§B§B
        // Регулярка захватывает ровно 6 цифр хекса и собирает из них цвет
        Pattern legacyHexPattern = Pattern.compile("(?i)[§&]x[§&]([a-f0-9])[§&]([a-f0-9])[§&]([a-f0-9])[§&]([a-f0-9])[§&]([a-f0-9])[§&]([a-f0-9])");
        Matcher hexMatcher = legacyHexPattern.matcher(parsed);
        StringBuffer hexSb = new StringBuffer();

        while (hexMatcher.find()) {
            // The six captured digits are joined in order, keeping their case: "§x§F§F§0§0§0§0"
            // becomes "<color:#FF0000>".
            hexMatcher.appendReplacement(hexSb, "<color:#" + hexMatcher.group(1) + hexMatcher.group(2) + hexMatcher.group(3) + hexMatcher.group(4) + hexMatcher.group(5) + hexMatcher.group(6) + ">");
        }
        hexMatcher.appendTail(hexSb);
        parsed = hexSb.toString();

        // 2. КОНВЕРТИРУЕМ ОБЫЧНЫЕ ЦВЕТА И ФОРМАТИРОВАНИЕ
        parsed = parsed.replaceAll("(?i)[§&]0", "<black>");
        parsed = parsed.replaceAll("(?i)[§&]1", "<dark_blue>");
        parsed = parsed.replaceAll("(?i)[§&]2", "<dark_green>");
        parsed = parsed.replaceAll("(?i)[§&]3", "<dark_aqua>");
        parsed = parsed.replaceAll("(?i)[§&]4", "<dark_red>");
        parsed = parsed.replaceAll("(?i)[§&]5", "<dark_purple>");
        parsed = parsed.replaceAll("(?i)[§&]6", "<gold>");
        parsed = parsed.replaceAll("(?i)[§&]7", "<gray>");
        parsed = parsed.replaceAll("(?i)[§&]8", "<dark_gray>");
        parsed = parsed.replaceAll("(?i)[§&]9", "<blue>");
        parsed = parsed.replaceAll("(?i)[§&]a", "<green>");
        parsed = parsed.replaceAll("(?i)[§&]b", "<aqua>");
        parsed = parsed.replaceAll("(?i)[§&]c", "<red>");
        parsed = parsed.replaceAll("(?i)[§&]d", "<light_purple>");
        parsed = parsed.replaceAll("(?i)[§&]e", "<yellow>");
        parsed = parsed.replaceAll("(?i)[§&]f", "<white>");
        parsed = parsed.replaceAll("(?i)[§&]k", "<obfuscated>");
        parsed = parsed.replaceAll("(?i)[§&]l", "<bold>");
        parsed = parsed.replaceAll("(?i)[§&]m", "<strikethrough>");
        parsed = parsed.replaceAll("(?i)[§&]n", "<underline>");
        parsed = parsed.replaceAll("(?i)[§&]o", "<italic>");
        parsed = parsed.replaceAll("(?i)[§&]r", "<reset>");

        // 3. HEX формата §#RRGGBB
        Pattern hexPattern = Pattern.compile("[§&]#([A-Fa-f0-9]{6})");
        Matcher matcher = hexPattern.matcher(parsed);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            matcher.appendReplacement(sb, "<color:#" + matcher.group(1) + ">");
        }
        matcher.appendTail(sb);
        parsed = sb.toString();

        // 4. Вычищаем любые символы секции, которые остались после всех замен
        parsed = parsed.replace("§", "");

        return parsed;
    }

    // --- БЛОК ИНТЕРАКТИВНЫХ ТЕГОВ ---
    private Component processTags(Player player, Component messageComponent) {
        Component result = messageComponent;

        // 1. [item] - Показывает предмет в руке
        if (player.hasPermission("novachat.showitem")) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            // With an empty main hand, [item] stays as literal text.
            if (hand.getType() != Material.AIR) {
                // A custom display name is turned back into MiniMessage to keep its styling;
                // otherwise the material name is used, e.g. DIAMOND_SWORD becomes "diamond sword",
                // shown as "[diamond sword x1]".
                String itemName = hand.hasItemMeta() && hand.getItemMeta().hasDisplayName()
                        ? miniMessage.serialize(hand.getItemMeta().displayName())
                        : hand.getType().name().toLowerCase().replace("_", " ");

                Component itemComponent = miniMessage.deserialize("<aqua>[" + itemName + " x" + hand.getAmount() + "]</aqua>")
                        .hoverEvent(hand.asHoverEvent());
                result = result.replaceText(b -> b.match("\\[item\\]").replacement(itemComponent));
            }
        }

        // 2. [inv] - Показывает броню игрока
        if (player.hasPermission("novachat.showinv")) {
            ItemStack helmet = player.getInventory().getHelmet();
            ItemStack chest = player.getInventory().getChestplate();
            ItemStack legs = player.getInventory().getLeggings();
            ItemStack boots = player.getInventory().getBoots();

            // Each armour slot uses the same naming rule as [item]; a null or air slot shows
            // "Пусто".
            String helmetName = helmet != null && helmet.getType() != Material.AIR ? (helmet.hasItemMeta() && helmet.getItemMeta().hasDisplayName() ? miniMessage.serialize(helmet.getItemMeta().displayName()) : helmet.getType().name().toLowerCase().replace("_", " ")) : "Пусто";
            String chestName = chest != null && chest.getType() != Material.AIR ? (chest.hasItemMeta() && chest.getItemMeta().hasDisplayName() ? miniMessage.serialize(chest.getItemMeta().displayName()) : chest.getType().name().toLowerCase().replace("_", " ")) : "Пусто";
            String legsName = legs != null && legs.getType() != Material.AIR ? (legs.hasItemMeta() && legs.getItemMeta().hasDisplayName() ? miniMessage.serialize(legs.getItemMeta().displayName()) : legs.getType().name().toLowerCase().replace("_", " ")) : "Пусто";
            String bootsName = boots != null && boots.getType() != Material.AIR ? (boots.hasItemMeta() && boots.getItemMeta().hasDisplayName() ? miniMessage.serialize(boots.getItemMeta().displayName()) : boots.getType().name().toLowerCase().replace("_", " ")) : "Пусто";

            String hoverInv = "<gold>Инвентарь " + player.getName() + ":</gold>\n" +
                    "<gray>Шлем: </gray><yellow>" + helmetName + "</yellow>\n" +
                    "<gray>Нагрудник: </gray><yellow>" + chestName + "</yellow>\n" +
                    "<gray>Поножи: </gray><yellow>" + legsName + "</yellow>\n" +
                    "<gray>Ботинки: </gray><yellow>" + bootsName + "</yellow>";

            Component invComponent = miniMessage.deserialize("<green>[Инвентарь " + player.getName() + "]</green>")
                    .hoverEvent(HoverEvent.showText(miniMessage.deserialize(hoverInv)));
            result = result.replaceText(b -> b.match("\\[inv\\]").replacement(invComponent));
        }

        // 3. [ender] - Эндер-сундук с общим всплывающим окном
        if (player.hasPermission("novachat.showender")) {
            // The ender tooltip is fixed text and does not read the chest's contents.
            String hoverEnder = "<light_purple>Эндер-сундук " + player.getName() + ":</light_purple>\n<gray>Содержит редкие предметы и ценности.</gray>";
            Component enderComponent = miniMessage.deserialize("<light_purple>[Эндер-сундук " + player.getName() + "]</light_purple>")
                    .hoverEvent(HoverEvent.showText(miniMessage.deserialize(hoverEnder)));
            result = result.replaceText(b -> b.match("\\[ender\\]").replacement(enderComponent));
        }

        // 4. [pos] - Показывает текущие координаты
        int x = player.getLocation().getBlockX();
        int y = player.getLocation().getBlockY();
        int z = player.getLocation().getBlockZ();
        String worldName = player.getWorld().getName();

        String coordsString = x + ", " + y + ", " + z;

        Component posComponent = miniMessage.deserialize("<gold>[" + coordsString + "]</gold>")
                .hoverEvent(HoverEvent.showText(miniMessage.deserialize("<gray>Нажмите, чтобы скопировать координаты в чат</gray>")))
                .clickEvent(ClickEvent.suggestCommand("/tp " + player.getName() + " " + x + " " + y + " " + z));

        result = result.replaceText(b -> b.match("\\[pos\\]").replacement(posComponent));

        // 5. [ping] - Показывает пинг
        int ping = player.getPing();
        // Below 80 ms green, 80–179 yellow, 180 and up red; e.g. 120 gives a yellow "[120ms]".
        String pingColor = ping < 80 ? "<green>" : (ping < 180 ? "<yellow>" : "<red>");
        Component pingComponent = miniMessage.deserialize(pingColor + "[" + ping + "ms]");
        result = result.replaceText(b -> b.match("\\[ping\\]").replacement(pingComponent));

        // 6. URL LINKS
        Pattern urlPattern = Pattern.compile("https?://\\S+\\.[a-zA-Z]{2,}\\S*");
        result = result.replaceText(b -> b.match(urlPattern).replacement((TextComponent.Builder matchResult) -> {
            // The builder already holds the matched text with its style, so the link keeps its
            // colour and only gains click and hover.
            String url = matchResult.content();
            return matchResult.clickEvent(ClickEvent.openUrl(url))
                    .hoverEvent(HoverEvent.showText(miniMessage.deserialize("<gray>Нажмите, чтобы открыть ссылку: <aqua>" + url + "</aqua></gray>")))
                    .build();
        }));

        return result;
    }

    // --- PRIVATE MESSAGES ---

    public Component formatPrivateMessage(Player sender, String formatTemplate, String rawMessage, String recipientName) {
        // Censored, but with no emoji replacement, unlike public chat.
        String cleanMsg = plugin.getCensorManager().censor(rawMessage, sender);

        // --- ЦВЕТ ТЕКСТА СООБЩЕНИЯ ---
        String messageMiniText = cleanMsg;
        if (!sender.hasPermission("novachat.color.chat") && !sender.isOp()) {
            messageMiniText = stripColor(cleanMsg);
            messageMiniText = miniMessage.stripTags(messageMiniText);
        } else {
            messageMiniText = convertLegacyToMiniMessage(cleanMsg);
        }

        Component msgComponent;
        if (!sender.hasPermission("novachat.color.chat") && !sender.isOp()) {
            msgComponent = miniMessage.deserialize(miniMessage.escapeTags(messageMiniText));
        } else {
            msgComponent = colorOnlyMiniMessage.deserialize(messageMiniText);
        }

        // Полная обработка интерактивных тегов (item, inv, ender, pos, ping)
        Component finalMsgComponent = processTags(sender, msgComponent);

        // Sender and recipient names go into the template raw, before legacy conversion; no
        // prefix, suffix or PlaceholderAPI here.
        String fullTemplate = formatTemplate
                .replace("{sender}", sender.getName())
                .replace("{receiver}", recipientName)
                .replace("{message}", "<message_placeholder>");

        // Конвертируем шаблон в MiniMessage
        fullTemplate = convertLegacyToMiniMessage(fullTemplate);

        Component baseComponent = miniMessage.deserialize(fullTemplate);
        // Same token splice as public chat, so the message text never reaches the template parser.
        return baseComponent.replaceText(b -> b.match("<message_placeholder>").replacement(finalMsgComponent));
    }

    // --- ME ACTION ---

    public Component formatMeAction(Player player, String rawAction) {
        // --- ЦВЕТ ТЕКСТА СООБЩЕНИЯ ---
        String actionMiniText = rawAction;
        // Action text is not censored; its colour handling matches public chat.
        if (!player.hasPermission("novachat.color.chat") && !player.isOp()) {
            actionMiniText = stripColor(rawAction);
            actionMiniText = miniMessage.stripTags(actionMiniText);
        } else {
            actionMiniText = convertLegacyToMiniMessage(rawAction);
        }

        Component actionComponent;
        if (!player.hasPermission("novachat.color.chat") && !player.isOp()) {
            actionComponent = miniMessage.deserialize(miniMessage.escapeTags(actionMiniText));
        } else {
            actionComponent = colorOnlyMiniMessage.deserialize(actionMiniText);
        }

        // Полная обработка интерактивных тегов (item, inv, ender, pos, ping)
        Component finalActionComponent = processTags(player, actionComponent);

        // The default is "* {player} {action}" when the config has no me.format.
        String formatTemplate = plugin.getConfig().getString("me.format", "* {player} {action}");
        String templateWithPlaceholders = formatTemplate
                .replace("{player}", "<player_placeholder>")
                .replace("{action}", "<action_placeholder>");

        templateWithPlaceholders = convertLegacyToMiniMessage(templateWithPlaceholders);
        Component baseComponent = miniMessage.deserialize(templateWithPlaceholders);

        // The player's display name component is spliced in as is, not parsed from a string.
        Component playerDisp = player.displayName();

        return baseComponent
                .replaceText(b -> b.match("<player_placeholder>").replacement(playerDisp))
                .replaceText(b -> b.match("<action_placeholder>").replacement(finalActionComponent));
    }

    // --- NICKNAME ---

    public Component formatNickname(Player player, String rawNick) {
        // --- ЦВЕТ НИКА ---
        String nickMiniText = rawNick;
        // Nicknames use their own permission, novachat.color.nick, and are neither censored nor
        // scanned for bracket tags.
        if (!player.hasPermission("novachat.color.nick") && !player.isOp()) {
            nickMiniText = stripColor(rawNick);
            nickMiniText = miniMessage.stripTags(nickMiniText);
        } else {
            nickMiniText = convertLegacyToMiniMessage(rawNick);
        }

        Component nickComponent;
        if (!player.hasPermission("novachat.color.nick") && !player.isOp()) {
            nickComponent = miniMessage.deserialize(miniMessage.escapeTags(nickMiniText));
        } else {
            nickComponent = colorOnlyMiniMessage.deserialize(nickMiniText);
        }

        // The default is "~{nick}"; the nickname replaces every {nick} token through the same
        // splice as the message.
        String formatTemplate = plugin.getConfig().getString("nick.format", "~{nick}");
        String templateWithPlaceholder = formatTemplate.replace("{nick}", "<nick_placeholder>");

        templateWithPlaceholder = convertLegacyToMiniMessage(templateWithPlaceholder);
        Component baseComponent = miniMessage.deserialize(templateWithPlaceholder);

        return baseComponent.replaceText(b -> b.match("<nick_placeholder>").replacement(nickComponent));
    }
}
