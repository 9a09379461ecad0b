/*
 * Checks the output driven by joins and timers: join, first-join and quit messages, the delayed
 * tip, the announcer's rotation, and a chat game that a timer starts and the first right answer
 * ends. Time is advanced with server ticks, and the chat-game answer is worked out from the
 * question text.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Join and quit messages, tips, the announcer and chat games. */
class ServerEventsTest extends ServerTest {

    @Test
    void joinFirstJoinQuitAndTip() throws Exception {
        Player alice = join("Alice");
        // Alice's first join brings only the first-join greeting.
        assertEquals(List.of("Приветствуем нового игрока Alice впервые на сервере!"), texts(alice));
        server.tick(40);
        // After 40 ticks, the second message must equal one of the configured tips once it is
        // parsed.
        assertTrue(plugin.getConfig().getStringList("tips.messages").stream()
                .anyMatch(tip -> plugin.getMessageManager().parse(tip).equals(alice.received().get(1))));

        Player bob = join("Bob");
        server.quit(bob);
        assertEquals("[-] Bob покинул игру.", last(alice));
        // Bob is known by now, so his second join gets the ordinary join line instead of the
        // greeting.
        join("Bob");
        assertEquals("[+] Bob вошел в игру.", last(alice));

        setConfig("join.enabled", false);
        setConfig("tips.enabled", false);
        Player carol = join("Carol");
        server.tick(40);
        assertTrue(texts(carol).isEmpty());
    }

    @Test
    void announcerRotatesItsMessages() throws Exception {
        setConfig("announcer.enabled", true);
        setConfig("announcer.interval-seconds", 1);
        setConfig("announcer.messages", List.of("<gold>first</gold>", "second"));
        setConfig("tips.enabled", false);
        // The reload picks up the saved announcer settings; with one second between messages, 60
        // ticks show three of them.
        console("novachat reload");
        Player alice = join("Alice");
        server.tick(60);
        // Index 0 is the first-join greeting; the two messages then rotate, and the gold tag does
        // not appear in plain text.
        assertEquals(List.of("first", "second", "first"), texts(alice).subList(1, 4));
    }

    @Test
    void chatGameStartsOnTimerAndPaysTheFirstRightAnswer() throws Exception {
        setConfig("economy.enabled", true);
        Player alice = join("Alice");
        Player bob = join("Bob");
        assertFalse(plugin.getChatGameManager().isGameActive());
        // 6000 ticks, which is 300 seconds at Minecraft's 20 ticks a second, must be enough to
        // start a game.
        server.tick(300 * 20);
        assertTrue(plugin.getChatGameManager().isGameActive());

        String question = texts(bob).stream().filter(text -> text.startsWith("[Чат-Игра]")).findFirst().orElseThrow();
        type(alice, "wrong");
        assertTrue(plugin.getChatGameManager().isGameActive());
        type(bob, answer(question));
        // Only the right answer ends the game, and the $100 prize lands in Bob's balance in the
        // in-memory economy.
        assertEquals("[Чат-Игра] Игрок Bob первым угадал правильный ответ и получает $100!", last(alice));
        assertFalse(plugin.getChatGameManager().isGameActive());
        assertEquals(100, server.getEconomy().getBalance(bob));
    }

    /** Works the answer out of the question, as a player would. */
    private static String answer(String question) {
        // For example, "12 + 30" gives 42. Other questions end with the word to answer, either as
        // it is or with its letters mixed, and an anagram is matched by comparing sorted letters
        // with the known words.
        Matcher sum = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(question);
        if (sum.find()) return String.valueOf(Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2)));
        String shown = question.substring(question.lastIndexOf(' ') + 1);
        if (!question.contains("анаграмма")) return shown;
        for (String word : List.of("minecraft", "novachat", "paper", "plugin", "griefer", "stormcrafter", "diamond")) {
            char[] a = word.toCharArray();
            char[] b = shown.toCharArray();
            Arrays.sort(a);
            Arrays.sort(b);
            if (Arrays.equals(a, b)) return word;
        }
        throw new AssertionError(question);
    }
}
