/*
 * Checks that data from LuckPerms, PlaceholderAPI and Vault ends up in chat output: rank prefix
 * and suffix, placeholders in the channel format, and the balance on the hover card.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** LuckPerms, PlaceholderAPI and Vault, as the stand-in server installs them. */
class IntegrationTest extends ServerTest {

    @Test
    void luckPermsPrefixAndSuffixFrameTheName() {
        assertTrue(consoleLines().contains("[INFO] [NovaChat] Integrated with LuckPerms for prefixes & suffixes."));
        Player alice = join("Alice");
        Player bob = join("Bob");
        // The &c in the prefix is turned into <red> markup. The prefix's trailing space and the
        // suffix's leading space frame the name as "[VIP] Alice ✦". Bob has no meta, so his line
        // stays plain.
        server.console("meta Alice prefix &c[VIP] ");
        server.console("meta Alice suffix  <gray>✦");
        type(alice, "hi");
        assertEquals("[L] [VIP] Alice ✦ » Hi.", last(bob));
        assertTrue(lastMarkup(bob).contains("<red>[VIP] "), lastMarkup(bob));
        type(bob, "hi");
        assertEquals("[L] Bob » Hi.", last(alice));
    }

    @Test
    void placeholdersAreFilledInTheFormat() throws Exception {
        // %player_name% in the format is filled in, and {message} receives the formatted text.
        setConfig("channels.local.format", "<%player_name%> {message}");
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(alice, "hi");
        assertEquals("<Alice> Hi.", last(bob));
    }

    @Test
    void hoverCardShowsTheVaultBalance() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        server.getEconomy().setBalance(alice.getUniqueId(), 1234.5);
        type(alice, "hi");
        // A balance of 1234.5 is shown as $1234, without the fraction.
        assertTrue(lastMarkup(bob).contains("<gray>Баланс: </gray><green>$1234</green>"), lastMarkup(bob));
    }
}
