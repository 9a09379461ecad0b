/*
 * Runs one chat quiz at a time. startRandomGame picks a math sum, an anagram or a word to retype,
 * stores the expected answer and broadcasts the question. checkAnswer compares incoming messages
 * with that answer and ends the game on the first case-insensitive exact match, announcing the
 * winner and depositing the reward when economy and Vault are both enabled. The game state lives
 * in plain fields shared by both methods.
 */
package com.lanrevo.novaChat.managers;

import com.lanrevo.novaChat.NovaChat;

import java.util.Random;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ChatGameManager {
    private final NovaChat plugin;
    private String activeAnswer = null;
    /**
     * Both announcements cast this to int, so a fractional amount would be shown truncated while
     * the full value is deposited.
     */
    private double rewardAmount = 100.0;
    private boolean gameActive = false;
    private final Random random = new Random();

    public ChatGameManager(NovaChat plugin) {
        this.plugin = plugin;
    }

    public void startRandomGame() {
        // A start request while a game is open is ignored, so the current answer stays valid.
        if (gameActive) return;

        // Each of the three game types is equally likely.
        int gameType = random.nextInt(3); // 0: Math, 1: Anagram, 2: Random Word
        String question;

        if (gameType == 0) {
            // Math challenge
            int a = random.nextInt(50) + 10;
            int b = random.nextInt(50) + 10;
            activeAnswer = String.valueOf(a + b);
            question = "<gold>[Чат-Игра]</gold> <yellow>Решите математический пример: <white>" + a + " + " + b + "</white></yellow>";
        } else if (gameType == 1) {
            // Anagram
            String[] words = {"minecraft", "novachat", "paper", "plugin", "griefer", "stormcrafter", "diamond"};
            String word = words[random.nextInt(words.length)];
            activeAnswer = word;

            // Shuffle characters to create an anagram
            char[] chars = word.toCharArray();
            // Swaps each position with a randomly chosen one, including itself, so the shown
            // anagram can equal the original word.
            for (int i = 0; i < chars.length; i++) {
                int j = random.nextInt(chars.length);
                char temp = chars[i];
                chars[i] = chars[j];
                chars[j] = temp;
            }
            question = "<gold>[Чат-Игра]</gold> <yellow>Разгадайте слово (анаграмма): <white>" + new String(chars) + "</white></yellow>";
        } else {
            // Random Word challenge
            String[] words = {"СПАСИБО", "ПОБЕДА", "РАЗРАБОТЧИК", "МАЙНКРАФТ", "БЫСТРОТА", "АЛМАЗ"};
            // The answer is shown verbatim in the question; equalsIgnoreCase also accepts it typed
            // in lower case.
            activeAnswer = words[random.nextInt(words.length)];
            question = "<gold>[Чат-Игра]</gold> <yellow>Напишите слово быстрее всех: <white>" + activeAnswer + "</white></yellow>";
        }

        gameActive = true;
        Bukkit.broadcast(plugin.getMessageManager().parse(question));
        Bukkit.broadcast(plugin.getMessageManager().parse("<gray>Первый, кто напишет правильный ответ в чат, получит <green>$" + (int) rewardAmount + "</green>!</gray>"));
    }

    public boolean checkAnswer(Player player, String message) {
        if (!gameActive || activeAnswer == null) return false;

        // Check answer (case-insensitive)
        if (message.equalsIgnoreCase(activeAnswer)) {
            // Cleared before announcing and paying so any later message with the same answer
            // returns false.
            gameActive = false;
            activeAnswer = null;

            // Broadcast winner message
            Bukkit.broadcast(plugin.getMessageManager().parse("<gold>[Чат-Игра]</gold> <green>Игрок <gold>" + player.getName() + "</gold> первым угадал правильный ответ и получает <yellow>$" + (int) rewardAmount + "</yellow>!</green>"));

            // The reward is paid on the same terms as the charges of /broadcast and /nick.
            if (plugin.getConfig().getBoolean("economy.enabled", false) && plugin.isVaultEnabled()) {
                Economy economy = Bukkit.getServicesManager().load(Economy.class);
                // With no Economy service registered, the winner is still announced but receives
                // nothing.
                if (economy != null) {
                    economy.depositPlayer(player, rewardAmount);
                }
            }
            return true;
        }

        return false;
    }

    public boolean isGameActive() {
        return gameActive;
    }
}
