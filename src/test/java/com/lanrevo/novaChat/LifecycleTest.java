package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enablesWithEveryCommandRegistered() {
        assertTrue(plugin.isEnabled());
        assertTrue(server.output().contains("[INFO] [NovaChat] NovaChat successfully enabled and optimized!"));
        for (String command : plugin.getDescription().getCommands().keySet()) {
            assertNotNull(plugin.getCommand(command).getExecutor(), command);
        }
    }
}
