package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedMetaData;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;

/** LuckPerms (a mocked installation), PlaceholderAPI and Vault. */
class IntegrationTest extends ServerTest {

    @Override
    void beforeLoad(Server newServer) {
        CachedMetaData meta = mock(CachedMetaData.class);
        when(meta.getPrefix()).thenReturn("&c[VIP] ");
        when(meta.getSuffix()).thenReturn(" <gray>✦");
        LuckPerms luckPerms = mock(LuckPerms.class, RETURNS_DEEP_STUBS);
        when(luckPerms.getUserManager().getUser(any(UUID.class)).getCachedData().getMetaData()).thenReturn(meta);
        newServer.getServicesManager().register(LuckPerms.class, luckPerms, newServer.addPlugin("LuckPerms"), ServicePriority.Normal);
    }

    @Test
    void luckPermsPrefixAndSuffixFrameTheName() {
        assertTrue(consoleLines().contains("[INFO] [NovaChat] Integrated with LuckPerms for prefixes & suffixes."));
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(alice, "hi");
        assertEquals("[L] [VIP] Alice ✦ » Hi.", last(bob));
        assertTrue(lastMarkup(bob).contains("<red>[VIP] "), lastMarkup(bob));
    }

    @Test
    void placeholdersAreFilledInTheFormat() throws Exception {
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
        assertTrue(lastMarkup(bob).contains("<gray>Баланс: </gray><green>$1234</green>"), lastMarkup(bob));
    }
}
