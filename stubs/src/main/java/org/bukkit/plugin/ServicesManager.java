// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One provider per service: a registration replaces one of lower or equal priority. */
public class ServicesManager {
    private record Registration(Object provider, Plugin plugin, ServicePriority priority) {
    }

    private final Map<Class<?>, Registration> services = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.merge(service, new Registration(provider, plugin, priority),
                (old, now) -> now.priority().compareTo(old.priority()) >= 0 ? now : old);
    }

    public <T> T load(Class<T> service) {
        Registration registration = services.get(service);
        return registration == null ? null : service.cast(registration.provider());
    }
}
