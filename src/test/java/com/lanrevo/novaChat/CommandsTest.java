/*
 * Runs the command-line features as the console or as players and checks their messages, economy
 * balances, the database, saved files and whether a player is still online. Economy costs, word
 * limits and warning actions are switched with setConfig. restart checks which state survives a
 * restart: nicknames come back from the database and mutes from mutes.yml.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The other player and moderation commands. */
class CommandsTest extends ServerTest {

    @Test
    void broadcastIsFreeForConsoleAndChargedToPlayersWhenEconomyIsOn() throws Exception {
        Player alice = join("Alice");
        // The console pays nothing. &a becomes <green> in the markup, and the double space
        // collapses to one.
        console("broadcast &aHello  all");
        assertEquals("[ОБЪЯВЛЕНИЕ] Hello all", last(alice));
        assertTrue(lastMarkup(alice).contains("<green>Hello all"), lastMarkup(alice));

        setConfig("economy.enabled", true);
        server.setPermission("Alice", "novachat.broadcast", true);
        server.getEconomy().setBalance(alice.getUniqueId(), 40);
        type(alice, "/broadcast sale");
        // A balance of 40 is below the cost of 50, so the broadcast is refused and nothing is
        // charged.
        assertEquals("[NovaChat] Недостаточно средств! Нужно $50.0.", last(alice));
        assertEquals(40, server.getEconomy().getBalance(alice));

        server.getEconomy().setBalance(alice.getUniqueId(), 60);
        type(alice, "/broadcast sale");
        assertEquals("[ОБЪЯВЛЕНИЕ] sale", last(alice));
        assertTrue(texts(alice).contains("[NovaChat] С вашего счёта списано $50.0."));
        // With 60, the broadcast goes out and 50 is taken, which leaves 10.
        assertEquals(10, server.getEconomy().getBalance(alice));
    }

    @Test
    void showItemPutsTheHeldItemInChat() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(alice, "/showitem");
        assertEquals("[NovaChat] У вас ничего нет в руке!", last(alice));
        alice.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 3));
        type(alice, "/showitem");
        // Holding 3 diamonds shows as "[diamond x3]" in the local channel.
        assertEquals("[L] Alice » [diamond x3].", last(bob));
    }

    @Test
    void clearChatNeedsConfirmation() {
        Player alice = join("Alice");
        console("clearchat");
        // Without confirm, the console only gets the prompt and players receive no blank lines.
        assertTrue(consoleLines().contains("[console] [NovaChat] Чат будет очищен у всех игроков. Подтвердите: /clearchat confirm"));
        assertTrue(texts(alice).stream().noneMatch(String::isEmpty));

        console("clearchat CONFIRM");
        // "CONFIRM" in capitals is accepted. Each player gets 100 empty lines and then a notice
        // naming who cleared the chat.
        assertEquals(100, texts(alice).stream().filter(String::isEmpty).count());
        assertEquals("[NovaChat] Чат был очищен игроком CONSOLE.", last(alice));
    }

    @Test
    void meShowsTheDisplayName() {
        Player alice = join("Alice");
        type(alice, "/me waves &chard");
        // The &c code doesn't show in the plain text of /me.
        assertEquals("* Alice waves hard", last(alice));
    }

    @Test
    void nickIsChargedShownSavedAndRemoved() throws Exception {
        server.setPermission("Bob", "novachat.nick", true);
        Player bob = join("Bob");
        // The 20-character nick is over the 16-character limit.
        type(bob, "/nick ThisNickIsFarTooLong");
        assertEquals("[NovaChat] Ник слишком длинный! Максимум 16 символов.", last(bob));

        setConfig("economy.enabled", true);
        server.getEconomy().setBalance(bob.getUniqueId(), 250);
        type(bob, "/nick Foxy");
        assertEquals("[NovaChat] Ваш новый ник: Foxy", last(bob));
        // Starting from 250, the nick costs 200 and leaves 50. It is shown with a leading "~" in
        // chat and in the tab list, and the database stores it without the "~".
        assertEquals(50, server.getEconomy().getBalance(bob));
        type(bob, "/me waves");
        assertEquals("* ~Foxy waves", last(bob));
        assertEquals("~Foxy", plain(bob.playerListName()));
        assertEquals(List.of(List.of("Foxy")), sql("SELECT nickname FROM nicknames"));

        type(bob, "/nick Other");
        // The remaining 50 can't pay a second nick costing 200.
        assertEquals("[NovaChat] Недостаточно средств! Нужно $200.0.", last(bob));

        // Across a restart the nickname comes back from the database on join. The permission is
        // set again before Bob rejoins.
        restart();
        server.setPermission("Bob", "novachat.nick", true);
        bob = join("Bob");
        assertEquals("~Foxy", plain(bob.displayName()));
        assertEquals("~Foxy", plain(bob.playerListName()));

        type(bob, "/nick off");
        // "off" resets the name and deletes the stored row.
        assertEquals("[NovaChat] Ваш ник сброшен.", last(bob));
        type(bob, "/me waves");
        assertEquals("* Bob waves", last(bob));
        assertEquals(List.of(), sql("SELECT nickname FROM nicknames"));
    }

    @Test
    void kickRemovesThePlayerWithTheReason() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        console("kick Bob too loud");
        assertTrue(consoleLines().contains("[Bob kicked] Вы были кикнуты! Причина: too loud"));
        assertTrue(texts(alice).contains("Bob был кикнут за too loud"));
        assertFalse(bob.isOnline());
        // Bob is offline after the first kick, so the second kick reports that he wasn't found.
        console("kick Bob again");
        assertTrue(consoleLines().contains("[console] [NovaChat] Игрок Bob не найден или не в сети."));
    }

    @Test
    void tempMuteIsKeptAcrossRestarts() throws Exception {
        join("Bob");
        console("tempmute Bob 2h spam");
        assertTrue(consoleLines().contains("[console] Вы замутили Bob на 2h"));
        // The mute is written to mutes.yml together with its reason, which is what lets it survive
        // the restart below.
        assertTrue(dataFile("mutes.yml").contains("reason: spam"));
        // "soon" is not a valid duration, so the console gets the format hint instead of a mute.
        console("tempmute Bob soon spam");
        assertTrue(consoleLines().contains("[console] Неверный формат времени! Например: 1d, 12h, 30m."));

        restart();
        Player bob = join("Bob");
        type(bob, "hi");
        // After the restart the time left is still just under 2 hours, which shows the mute is
        // stored as an end time.
        assertTrue(last(bob).startsWith("Вы замучены ещё на 1ч 59м"), last(bob));
    }

    @Test
    void warningsPunishAtTheMaximum() throws Exception {
        Player bob = join("Bob");
        // The default limit is 3. The third warning mutes Bob for 1h and resets his count to 0.
        console("warn Bob one");
        assertEquals("Bob получил предупреждение (1/3): one", last(bob));
        console("warn Bob two");
        console("warn Bob three");
        assertTrue(texts(bob).contains("Вы получили предупреждение (3/3). Причина: three"));
        assertTrue(texts(bob).contains("Вы были автоматически замучены на 1h за превышение предупреждений!"));
        assertEquals("Игрок Bob был наказан за превышение лимита предупреждений!", last(bob));
        assertEquals(0, plugin.getWarnManager().getWarnings(bob.getUniqueId()));
        type(bob, "hi");
        assertTrue(last(bob).startsWith("Вы замучены ещё на"), last(bob));

        // With a limit of 1, the next warning triggers the configured action at once, first a kick
        // and then a ban. The ban is shown by a later join returning null.
        setConfig("warnings.max", 1);
        setConfig("warnings.action", "kick");
        console("warn Bob four");
        assertTrue(consoleLines().contains("[Bob kicked] Вы были кикнуты!\nПричина: Превышен лимит предупреждений"));

        setConfig("warnings.action", "ban");
        join("Bob");
        console("warn Bob five");
        assertTrue(consoleLines().contains("[Bob kicked] Вы забанены!\nПричина: Превышен лимит предупреждений"));
        assertNull(server.join("Bob", null));
    }

    @Test
    void playersWithoutPermissionAreRefused() {
        Player bob = join("Bob");
        // Every command here yields exactly one new line, the no-permission message, and nothing
        // else.
        for (String command : List.of("socialspy", "broadcast hi", "clearchat confirm", "mutechat", "nick Foxy", "kick Bob x",
                "tempmute Bob 1m x", "warn Bob x", "topchat", "novachat reload")) {
            int before = texts(bob).size();
            type(bob, "/" + command);
            assertEquals(List.of("[NovaChat] У вас нет прав на это!"), texts(bob).subList(before, texts(bob).size()), command);
        }
        server.setPermission("Bob", "novachat.msg", false);
        type(bob, "/msg Bob hi");
        assertEquals("[NovaChat] У вас нет прав на это!", last(bob));
    }

    private static String plain(net.kyori.adventure.text.Component component) {
        // Drops styling and keeps only the text, so display names can be compared as plain
        // strings.
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
