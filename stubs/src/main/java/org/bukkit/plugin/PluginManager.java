// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Holds the loaded plugins and passes events to their @EventHandler methods by priority. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {
    }

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name.toLowerCase()); }
    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }
    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName().toLowerCase(), plugin); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and a method with a wrong signature is skipped
        // silently; Bukkit also registers non-public @EventHandler methods declared on the
        // listener class and logs an error for a bad signature.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Handler(plugin, listener, method, settings));
        }
        List<Handler> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(handler -> handler.settings().priority()));
        handlers.clear();
        handlers.addAll(sorted);
    }

    public void unregisterEvents(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }
}
