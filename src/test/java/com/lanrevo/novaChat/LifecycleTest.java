/*
 * Checks the plugin's start and stop on the server built by ServerTest, and its update check
 * against the versions list that ServerTest serves locally. The first test follows one run from
 * enable, through a colour choice in the menu, to the save done on shutdown. The other two start
 * with a given versions list and compare the console log and what joining operators and
 * non-operators are shown.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enablesWithEveryCommandAndSavesOnDisable() throws Exception {
        assertTrue(plugin.isEnabled());
        assertTrue(consoleLines().contains("[INFO] [NovaChat] Integrated with Vault for economy features."));
        assertTrue(consoleLines().contains("[INFO] [NovaChat] NovaChat successfully enabled and optimized!"));
        // Each command declared in plugin.yml must have had an executor set during enable.
        for (String command : plugin.getDescription().getCommands().keySet()) {
            assertNotNull(plugin.getCommand(command).getExecutor(), command);
        }

        Player alice = join("Alice");
        type(alice, "/chatcolor");
        click(alice, 12);
        // Stopping disables the plugin, and the colour picked in the menu must have reached
        // playerdata.yml by then.
        server.stop();
        assertFalse(plugin.isEnabled());
        assertTrue(consoleLines().contains("[INFO] [NovaChat] NovaChat successfully disabled."));
        assertTrue(dataFile("playerdata.yml").contains("<yellow>"));
    }

    @Test
    void newerVersionIsLoggedAndShownToJoiningAdmins() throws Exception {
        // Two versions, with the newest listed first; the restart makes the plugin read this list
        // instead of the default one.
        versions = "[{\"id\":\"b\",\"version_number\":\"1.1.0\"},{\"id\":\"a\",\"version_number\":\"1.0.0\"}]";
        restart();
        assertTrue(consoleLines().contains("[INFO] [NovaChat] New version of NovaChat is available: v1.1.0! (Current: v1.0.0)"));

        server.setOp("Alice", true);
        Player alice = join("Alice");
        Player bob = join("Bob");
        server.tick(60);
        assertTrue(texts(alice).stream().anyMatch(text -> text.contains("Доступно новое обновление: v1.1.0!")));
        assertFalse(texts(bob).stream().anyMatch(text -> text.contains("Доступно новое обновление")));
    }

    @Test
    void sameVersionIsTheLatest() {
        assertTrue(consoleLines().contains("[INFO] [NovaChat] You are running the latest version of NovaChat (v1.0.0)"));
        server.setOp("Alice", true);
        Player alice = join("Alice");
        server.tick(60);
        assertFalse(texts(alice).stream().anyMatch(text -> text.contains("Доступно новое обновление")));
    }
}
