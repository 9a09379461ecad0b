// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Sync tasks run on the main thread, in tick(), 20 ticks a second when the console server runs
 * them; async tasks run on a pool of other threads.
 */
public class BukkitScheduler {

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable body;
        private final long period;
        private long nextTick;
        private volatile boolean cancelled;

        private Task(int id, Plugin plugin, Runnable body, long nextTick, long period) {
            this.id = id;
            this.plugin = plugin;
            this.body = body;
            this.nextTick = nextTick;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Object asyncLock = new Object();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server async worker");
        thread.setDaemon(true);
        return thread;
    });
    private int asyncRunning;
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable body) {
        // The async task is never added to the task list, so cancelTask and cancelTasks cannot
        // stop it before it starts, unlike Bukkit, where an async task can be cancelled that way.
        Task task = new Task(ids.incrementAndGet(), plugin, body, 0, -1);
        synchronized (asyncLock) {
            asyncRunning++;
        }
        async.execute(() -> {
            try {
                run(task);
            } finally {
                synchronized (asyncLock) {
                    asyncRunning--;
                    asyncLock.notifyAll();
                }
            }
        });
        return task;
    }

    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(task -> {
            if (task.id == taskId) task.cancelled = true;
            return task.cancelled;
        });
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> {
            if (task.plugin == plugin) task.cancelled = true;
            return task.cancelled;
        });
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(ids.incrementAndGet(), plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Host side: one tick of the main thread, running the sync tasks that are due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) {
                if (task.nextTick <= currentTick) due.add(task);
            }
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            run(task);
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) task.nextTick = currentTick + task.period;
                else tasks.remove(task);
            }
        }
    }

    /** Host side: whether a sync task waits for the next tick. */
    public synchronized boolean hasTaskForNextTick() {
        return tasks.stream().anyMatch(task -> task.nextTick <= currentTick + 1);
    }

    /** Host side: waits until no async task runs. */
    public void awaitAsync() {
        synchronized (asyncLock) {
            while (asyncRunning > 0) {
                try {
                    asyncLock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void shutdown() { async.shutdownNow(); }

    private static void run(Task task) {
        try {
            task.body.run();
        } catch (Throwable t) {
            task.plugin.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName() + " generated an exception", t);
        }
    }
}
