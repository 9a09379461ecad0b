// Stand-in for the LuckPerms plugin, not the real one: a player's prefix and suffix are what the
// console line "meta" set, kept in memory, and only the calls NovaChat makes are answered.
package org.bukkit.craftbukkit;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

public class MemoryLuckPerms {
    private final Map<UUID, Map<String, String>> meta = new ConcurrentHashMap<>();
    private final LuckPerms api = proxy(LuckPerms.class, null);

    public LuckPerms api() { return api; }

    /** Sets the player's "prefix" or "suffix". */
    public void setMeta(UUID player, String key, String value) {
        if (!key.equals("prefix") && !key.equals("suffix")) throw new IllegalArgumentException("Expected prefix or suffix, not " + key);
        meta.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    /** That API interface, answering for that player. */
    private <T> T proxy(Class<T> type, UUID player) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> switch (method.getName()) {
            case "getUserManager" -> proxy(UserManager.class, null);
            case "getUser" -> proxy(User.class, (UUID) args[0]);
            case "getCachedData" -> proxy(CachedDataManager.class, player);
            case "getMetaData" -> proxy(CachedMetaData.class, player);
            case "getPrefix", "getSuffix" -> meta.getOrDefault(player, Map.of()).get(method.getName().substring(3).toLowerCase());
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> "LuckPerms stand-in " + type.getSimpleName();
            default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not stood in");
        }));
    }
}
