// Stand-in for the Paper server's console, not the real server: it loads plugins/*.jar, ticks 20
// times a second on its main thread and runs the console lines it reads (see the README).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;

public final class Main {
    private Main() {
    }

    /**
     * The command-line arguments are ignored here, unlike CraftBukkit's real Main, which parses
     * startup options such as --port.
     */
    public static void main(String[] args) throws InterruptedException {
        Server server = new Server(new File("."), true);
        server.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                System.err.println("Console closed: " + e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[server] Ready; type \"stop\" to stop");
        while (server.isRunning()) {
            long start = System.nanoTime();
            for (String line = lines.poll(); line != null && server.isRunning(); line = lines.poll()) server.console(line);
            server.tick();
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        System.exit(0);
    }
}
