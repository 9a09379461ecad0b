/*
 * Drives the colour menu and the admin panel through typed commands and slot clicks. It then
 * checks chat markup, the colour held in memory and in playerdata.yml, console traces of opened
 * windows and their items, and the global chat mute. The colour test restarts to prove the choice
 * is read back, and the panel test switches the language and also runs the command from the
 * console.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrevo.novaChat.listeners.ChatListener;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The colour menu and the admin panel. */
class MenuTest extends ServerTest {

    @Test
    void colourMenuSetsKeepsAndResetsTheColour() throws Exception {
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(alice, "/chatcolor");
        // The menu's opening is checked through its title in the console log.
        assertTrue(consoleLines().contains("[Alice opened] Выбор цвета ник-нейма"));
        click(alice, 10);
        assertEquals("[NovaChat] Цвет вашего ника изменён.", last(alice));
        // Choosing a colour is expected to close the menu.
        assertNull(alice.getOpenInventory());
        assertEquals("<red>Alice", MiniMessage.miniMessage().serialize(alice.playerListName()));
        type(alice, "hi");
        // Bob must see Alice's name in red, wrapped in the hover and click tags that the chat
        // format adds.
        assertTrue(lastMarkup(bob).contains("'>Alice</hover></click></red>"), lastMarkup(bob));

        type(alice, "/chatcolor");
        click(alice, 28);
        assertEquals("<gradient:#ff6b6b:#ff8787>", plugin.getColorManager().getPlayerColor(alice.getUniqueId()));
        assertTrue(dataFile("playerdata.yml").contains("<gradient:#ff6b6b:#ff8787>"));

        // After the restart the gradient must come back from playerdata.yml, since memory starts
        // empty.
        restart();
        alice = join("Alice");
        assertEquals("<gradient:#ff6b6b:#ff8787>", plugin.getColorManager().getPlayerColor(alice.getUniqueId()));
        type(alice, "/chatcolor");
        // Slot 0 is expected to leave the menu open, so the next click still lands in it.
        click(alice, 0);
        assertNotNull(alice.getOpenInventory());
        click(alice, 34);
        assertEquals("[NovaChat] Ваш ник сброшен.", last(alice));
        // A reset leaves an empty colour string and removes the gradient from the file.
        assertEquals("", plugin.getColorManager().getPlayerColor(alice.getUniqueId()));
        assertFalse(dataFile("playerdata.yml").contains("gradient"));
    }

    @Test
    void builtInColourItemsApplyTheTagTheirNameOpensWith() throws Exception {
        // Removing the configured items makes the menu fall back to its built-in ones.
        setConfig("chatcolor.gui.items", null);
        Player alice = join("Alice");
        type(alice, "/chatcolor");
        click(alice, 13);
        assertEquals("<green>", plugin.getColorManager().getPlayerColor(alice.getUniqueId()));
        type(alice, "/chatcolor");
        click(alice, 32);
        assertEquals("<gradient:#9c36b5:#b197fc>", plugin.getColorManager().getPlayerColor(alice.getUniqueId()));
    }

    @Test
    void adminPanelTogglesChatMuteAndReloads() throws Exception {
        server.setOp("Alice", true);
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(bob, "/novachat");
        assertEquals("[NovaChat] У вас нет прав на это!", last(bob));

        type(alice, "/novachat");
        // The console trace lists a slot as its material, quoted name and lore lines joined by
        // bars; slot 30 starts in the active state.
        assertTrue(consoleLines().contains("[Alice slot 30] REDSTONE_BLOCK \"Блокировка общего чата\" | Запретить всем писать в чат"
                + " |   | Текущее состояние: Активен |   | ▶ Нажмите для переключения"));
        click(alice, 30);
        assertTrue(ChatListener.isChatMuted());
        assertEquals("[NovaChat] Чат заблокирован администрацией.", last(bob));
        assertTrue(consoleLines().stream().anyMatch(line -> line.startsWith("[Alice slot 30]") && line.contains("Заблокирован")));

        // The language is changed on disk before the reload button is clicked; the test expects
        // the confirmation still in Russian and the reopened panel's title in English.
        setConfig("lang", "en");
        click(alice, 32);
        assertEquals("[NovaChat] Конфигурация перезагружена.", last(alice));
        assertTrue(consoleLines().contains("[Alice opened] NovaChat Admin Panel"));

        // From the console the bare command is refused as players-only, while the reload
        // subcommand works.
        console("novachat");
        assertTrue(consoleLines().contains("[console] [NovaChat] Эта команда только для игроков!"));
        console("novachat reload");
        assertTrue(consoleLines().contains("[console] [NovaChat] Конфигурация перезагружена."));
    }
}
