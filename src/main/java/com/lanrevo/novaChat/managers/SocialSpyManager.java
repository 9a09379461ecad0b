/*
 * Records which players, by UUID, have social spy on, in a set backed by a concurrent map so
 * threads can read and change it without extra locking. toggleSpy flips membership and returns the
 * new state, and getActiveSpies returns the live set itself.
 */
package com.lanrevo.novaChat.managers;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SocialSpyManager {

    private final Set<UUID> activeSpies = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public boolean isSpying(UUID uuid) {
        return activeSpies.contains(uuid);
    }

    public boolean toggleSpy(UUID uuid) {
        if (activeSpies.contains(uuid)) {
            // Disable spy
            activeSpies.remove(uuid);
            return false;
        } else {
            // Enable spy
            activeSpies.add(uuid);
            return true;
        }
    }

    public Set<UUID> getActiveSpies() {
        return activeSpies;
    }
}
