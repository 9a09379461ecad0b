// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Bans by name; a null expiry is permanent. */
public class BanList {
    public enum Type { NAME }

    private final Map<String, String> reasons = new ConcurrentHashMap<>();
    private final Map<String, Date> expiries = new ConcurrentHashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        String key = target.toLowerCase();
        reasons.put(key, reason == null ? "Banned by " + source : reason);
        if (expires != null) expiries.put(key, expires); else expiries.remove(key);
    }

    public boolean isBanned(String target) {
        String key = target.toLowerCase();
        Date expires = expiries.get(key);
        return reasons.containsKey(key) && (expires == null || expires.after(new Date()));
    }

    public String getReason(String target) { return reasons.get(target.toLowerCase()); }
}
