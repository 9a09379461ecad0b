/*
 * Drives public chat from the player's side: players join at a given world and x position, type
 * messages, and the tests then compare the plain text and markup each player received, rows in the
 * database and files in the data folder. Config and permission changes made with setConfig and
 * setPermission take effect on the next message without a restart. The cases cover channel reach
 * and switching, text filters and rewriting, moderation blocks, mentions and interactive chat
 * tags.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Public chat: channels, format, filters and what each message leaves behind. */
class ChatTest extends ServerTest {

    @Test
    void localChatReachesPlayersInRadiusWithCardHistoryCountAndLog() throws Exception {
        // Bob stands at x=10 and Carol at x=200 in the same world, and Dave is in the nether. Bob
        // hears Alice and Carol doesn't, so the default local radius lies between 10 and 200, and
        // the local channel never crosses worlds.
        Player alice = join("Alice");
        Player bob = join("Bob", "world", 10);
        Player carol = join("Carol", "world", 200);
        Player dave = join("Dave", "world_nether", 0);

        type(alice, "hello :heart:");
        // The sender gets a copy too. The text has been rewritten: the first letter is
        // capitalized, :heart: becomes ❤, and a period is appended.
        assertEquals("[L] Alice » Hello ❤.", last(alice));
        assertEquals("[L] Alice » Hello ❤.", last(bob));
        assertFalse(texts(carol).contains("[L] Alice » Hello ❤."));
        assertFalse(texts(dave).contains("[L] Alice » Hello ❤."));
        // The markup puts a hover card on the sender's name, and clicking it suggests a /msg to
        // the sender.
        String card = lastMarkup(bob);
        assertTrue(card.contains("<click:suggest_command:'/msg Alice '>"), card);
        assertTrue(card.contains("Информация об игроке Alice</gold><br><gray>Группа: </gray><yellow>Игрок"), card);

        type(bob, "/history");
        List<String> bobTexts = texts(bob);
        // /history prints a header followed by the lines the player received earlier.
        assertEquals(List.of("--- История чата ---", "[L] Alice » Hello ❤."), bobTexts.subList(bobTexts.size() - 2, bobTexts.size()));
        assertEquals(List.of(List.of("Alice", "1")), sql("SELECT name, count FROM message_counts"));
        // The log keeps :heart: as typed but still shows the capital letter and the period, so the
        // emoji is replaced after the text is logged.
        assertTrue(dataFile("chat.log").contains("[LOCAL] [world] Alice: Hello :heart:."));

        // A radius of 5 is less than Bob's distance of 10, so nobody hears Alice, and she is told
        // the radius instead.
        setConfig("channels.local.radius", 5.0);
        type(alice, "anyone");
        assertFalse(texts(bob).contains("[L] Alice » Anyone."));
        assertEquals("Вас никто не услышал... (в радиусе 5 блоков)", last(alice));
    }

    @Test
    void globalChannelBySymbolOrChoiceReachesEveryone() throws Exception {
        Player alice = join("Alice");
        Player carol = join("Carol", "world_nether", 500);

        // The leading "!" sends to global and is stripped. The global line reaches the nether at
        // x=500, and the text keeps its lowercase start.
        type(alice, "!hi all");
        assertEquals("[G] Alice » hi all.", last(carol));
        assertTrue(dataFile("chat.log").contains("[GLOBAL] [world] Alice: hi all."));

        // A bare "!" sends nothing, so Carol's last line is still the previous message.
        type(alice, "!");
        assertEquals("[G] Alice » hi all.", last(carol));

        // After the switch, Carol's unprefixed text goes to global and reaches Alice in another
        // world.
        type(carol, "/channel global");
        assertEquals("[NovaChat] Ваш канал: global", last(carol));
        type(carol, "back");
        assertEquals("[G] Carol » Back.", last(alice));

        type(carol, "/channel space");
        assertEquals("[NovaChat] Такого канала нет. Доступны: global, local.", last(carol));
        // Without novachat.chat.local, switching to local is refused.
        server.setPermission("Carol", "novachat.chat.local", false);
        type(carol, "/channel local");
        assertEquals("[NovaChat] У вас нет прав на это!", last(carol));
    }

    @Test
    void censorReplacesPatternsUnlessBypassed() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        // Both the Cyrillic word and the uppercase English word become ***, so matching ignores
        // case.
        type(alice, "ты сука и SHIT");
        assertEquals("[L] Alice » Ты *** и ***.", last(bob));

        // With the bypass, the text passes uncensored but is still capitalized and given a period.
        server.setPermission("Alice", "novachat.censor.bypass", true);
        type(alice, "ты сука");
        assertEquals("[L] Alice » Ты сука.", last(bob));
    }

    @Test
    void ignoredSenderIsNotDelivered() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(bob, "/ignore Alice");
        type(alice, "hello");
        // Ignoring only hides the line from the player who ignores. The sender still gets a copy.
        assertTrue(texts(alice).contains("[L] Alice » Hello."));
        assertFalse(texts(bob).contains("[L] Alice » Hello."));
    }

    @Test
    void mutedPlayersAreBlockedUntilTheMuteEnds() throws Exception {
        Player alice = join("Alice");
        Player bob = join("Bob");
        console("tempmute Bob 10m flood");
        assertEquals("Вы были замучены за flood", last(bob));
        type(bob, "hi");
        // The reminder shows the time left, 9 minutes and 50 or more seconds, and the regex
        // accepts any last digit of the seconds.
        assertTrue(last(bob).matches("Вы замучены ещё на 9м 5\\dс\\. Причина: flood"), last(bob));
        assertFalse(texts(alice).contains("[L] Bob » Hi."));

        // A new tempmute replaces the 10-minute mute with 1 second, and after the 1.1 s sleep Bob
        // can speak.
        console("tempmute Bob 1s again");
        Thread.sleep(1100);
        type(bob, "hi");
        assertEquals("[L] Bob » Hi.", last(alice));
    }

    @Test
    void globalMuteBlocksAllButBypass() {
        // Op is set before the join. The op's line gets through the global mute and reaches Bob
        // without capitalization or a period.
        server.setOp("Alice", true);
        Player alice = join("Alice");
        Player bob = join("Bob");
        console("mutechat");
        assertEquals("[NovaChat] Чат заблокирован администрацией.", last(bob));
        type(bob, "hi");
        assertEquals("[NovaChat] Чат сейчас заблокирован!", last(bob));
        type(alice, "still here");
        assertEquals("[L] Alice » still here", last(bob));

        console("mutechat");
        assertEquals("[NovaChat] Чат снова открыт.", last(bob));
        type(bob, "hi");
        assertEquals("[L] Bob » Hi.", last(alice));
    }

    @Test
    void spamCooldownBlocksWithOneReminder() throws Exception {
        setConfig("spam.enabled", true);
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(bob, "one");
        type(bob, "two");
        type(bob, "three");
        // Of the three fast messages, only the first is delivered, and only one reminder is sent
        // for the two blocked ones.
        assertEquals(1, texts(bob).stream().filter(text -> text.startsWith("Не флудите! Подождите еще")).count());
        assertFalse(texts(alice).contains("[L] Bob » Two."));
        assertFalse(texts(alice).contains("[L] Bob » Three."));

        // A cooldown of 0.05 s is shorter than the 100 ms sleep, so the fourth message goes
        // through.
        setConfig("spam.cooldown-seconds", 0.05);
        Thread.sleep(100);
        type(bob, "four");
        assertEquals("[L] Bob » Four.", last(alice));
    }

    @Test
    void antiCapsAndSmartFormatRewriteText() throws Exception {
        join("Alice");
        Player bob = join("Bob");
        // Mostly-capital text is lowercased, while half-capital text and a three-letter word keep
        // their capitals.
        type(bob, "HELLO THERe");
        assertEquals("[L] Bob » Hello there.", last(bob));
        type(bob, "HELLO there");
        assertEquals("[L] Bob » HELLO there.", last(bob));
        type(bob, "HEY");
        assertEquals("[L] Bob » HEY.", last(bob));
        // A run of repeated letters is cut to two, and runs of spaces collapse to one.
        type(bob, "приииивет   всем");
        assertEquals("[L] Bob » Приивет всем.", last(bob));
        // Numbers and the URL stay as typed, and the period is added after the URL.
        type(bob, "1000 at https://www.example.com/aaa");
        assertEquals("[L] Bob » 1000 at https://www.example.com/aaa.", last(bob));
        // Text that already ends in "?" gets no period.
        type(bob, "ok?");
        assertEquals("[L] Bob » Ok?", last(bob));

        setConfig("smart-format.enabled", false);
        setConfig("anti-caps.enabled", false);
        type(bob, "SHOUT  rawww");
        assertEquals("[L] Bob » SHOUT  rawww", last(bob));
        // With the color permission, &c and &r are applied as styles and don't show in the plain
        // text.
        server.setPermission("Bob", "novachat.color.chat", true);
        type(bob, "&cred &rplain");
        assertEquals("[L] Bob » red plain", last(bob));
    }

    @Test
    void mentionsNotifyByActionBarAndSound() {
        Player alice = join("Alice");
        join("Bob");
        join("Carol");
        // "@bob" in lowercase still mentions Bob. Only the player named gets the action bar and
        // sound, which show up in the console lines.
        type(alice, "hi @bob");
        assertTrue(consoleLines().contains("[Bob action bar] Вас упомянул Alice в чате!"));
        assertTrue(consoleLines().contains("[Bob sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertFalse(consoleLines().contains("[Carol action bar] Вас упомянул Alice в чате!"));

        type(alice, "@everyone look");
        assertFalse(consoleLines().contains("[Carol action bar] Вас упомянул Alice в чате!"));
        // @everyone does nothing without novachat.mention.everyone. With it, every player but the
        // sender is notified.
        server.setPermission("Alice", "novachat.mention.everyone", true);
        type(alice, "@everyone look");
        assertTrue(consoleLines().contains("[Carol action bar] Вас упомянул Alice в чате!"));
        assertFalse(consoleLines().contains("[Alice action bar] Вас упомянул Alice в чате!"));
    }

    @Test
    void chatTagsAndLinksBecomeInteractive() {
        Player alice = join("Alice", "world", 10);
        Player bob = join("Bob");
        type(alice, "look [item]");
        // With an empty hand, [item] stays as literal text.
        assertEquals("[L] Alice » Look [item].", last(bob));

        alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
        alice.setPing(120);
        type(alice, "look [item] [inv] [ender] [pos] [ping] https://example.com/page");
        // The tags become readable text: the item name with its count, inventory and ender chest
        // labels, the position [10, 64, 0] taken from joining at x=10, and the ping set just
        // above.
        assertEquals("[L] Alice » Look [diamond sword x1] [Инвентарь Alice] [Эндер-сундук Alice] [10, 64, 0] [120ms] https://example.com/page.", last(bob));
        String markup = lastMarkup(bob);
        assertTrue(markup.contains("<hover:show_item:diamond_sword>"), markup);
        assertTrue(markup.contains("Инвентарь Alice:</gold><br><gray>Шлем: </gray><yellow>Пусто"), markup);
        assertTrue(markup.contains("Эндер-сундук Alice:</light_purple><br><gray>"), markup);
        assertTrue(markup.contains("<click:suggest_command:'/tp Alice 10 64 0'>"), markup);
        assertTrue(markup.contains("<yellow>[120ms]"), markup);
        assertTrue(markup.contains("<click:open_url:'https://example.com/page."), markup);

        // Without novachat.showitem, [item] stays literal even though Alice holds an item.
        server.setPermission("Alice", "novachat.showitem", false);
        type(alice, "[item]");
        assertEquals("[L] Alice » [item].", last(bob));
    }
}
