/*
 * Exercises private messages, the reply target, social spy, ignores, the two stored histories and
 * the chat ranking, all through typed commands. Outcomes are read from the last plain-text message
 * each player got and from the console log. For private messages they are also read straight from
 * the SQLite table. Ignores are checked again after a restart.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Private messages, replies, social spy, ignores and the stored histories. */
class MessagingTest extends ServerTest {

    @Test
    void msgDeliversRelaysToSpiesAndLogsCensored() throws Exception {
        Player alice = join("Alice");
        Player bob = join("Bob");
        server.setOp("Carol", true);
        Player carol = join("Carol");
        type(carol, "/socialspy");
        assertEquals("[NovaChat] Слежка за личными сообщениями: ВКЛ", last(carol));

        // The swear word is expected masked as *** for the receiver, the sender and the spy, and
        // in the stored row.
        type(alice, "/msg Bob hi сука");
        assertEquals("[Alice -> Я] hi ***", last(bob));
        assertEquals("[Я -> Bob] hi ***", last(alice));
        assertEquals("[Spy] [Alice -> Bob] hi ***", last(carol));
        assertEquals(List.of(List.of("Alice", "Bob", "hi ***")), sql("SELECT sender, receiver, message FROM private_messages"));

        type(carol, "/socialspy");
        assertEquals("[NovaChat] Слежка за личными сообщениями: ВЫКЛ", last(carol));
        type(alice, "/msg Bob again");
        // With spy off, Carol's last message is still the toggle reply, so the new message did not
        // reach her.
        assertEquals("[NovaChat] Слежка за личными сообщениями: ВЫКЛ", last(carol));

        type(alice, "/msg Bob");
        assertEquals("[NovaChat] Использование: /msg <игрок> <сообщение>", last(alice));
        type(alice, "/msg Zed hi");
        assertEquals("[NovaChat] Игрок Zed не найден или не в сети.", last(alice));
    }

    @Test
    void replyAnswersTheLastPartner() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        // Carol has neither sent nor received a message yet, so there is no reply target.
        type(carol, "/reply anyone?");
        assertEquals("[NovaChat] Вам некому ответить.", last(carol));

        type(bob, "/msg Alice hi");
        type(alice, "/reply hello back");
        assertEquals("[Alice -> Я] hello back", last(bob));
        // With no text, the expected line is the command's usage with the typed label, which the
        // server sends when the executor returns false.
        type(alice, "/r");
        assertEquals("/r <message>", last(alice));

        // Once Bob quits, the stored partner no longer counts as someone to answer.
        server.quit(bob);
        type(alice, "/reply still there?");
        assertEquals("[NovaChat] Вам некому ответить.", last(alice));
    }

    @Test
    void ignoreBlocksMessagesBothWaysAndSurvivesRestart() throws Exception {
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(bob, "/ignore Alice");
        assertEquals("[NovaChat] Теперь вы игнорируете Alice.", last(bob));
        type(bob, "/ignore Bob");
        assertEquals("[NovaChat] Нельзя игнорировать самого себя!", last(bob));
        type(alice, "/msg Bob hi");
        // Both directions are blocked, and each side gets its own refusal without the plugin
        // prefix.
        assertEquals("Этот игрок добавил вас в черный список.", last(alice));
        type(bob, "/msg Alice hi");
        assertEquals("Вы игнорируете этого игрока!", last(bob));

        // The restart shows that the ignore list is stored and not only kept in memory.
        restart();
        alice = join("Alice");
        bob = join("Bob");
        type(alice, "/msg Bob hi");
        assertEquals("Этот игрок добавил вас в черный список.", last(alice));
        type(bob, "/ignore Alice");
        assertEquals("[NovaChat] Вы больше не игнорируете Alice.", last(bob));
        type(alice, "/msg Bob hi");
        assertEquals("[Alice -> Я] hi", last(bob));
    }

    @Test
    void historyShowsTheLastCountMessages() {
        Player alice = join("Alice");
        type(alice, "/history");
        assertEquals("[NovaChat] История чата пуста.", last(alice));
        type(alice, "one");
        type(alice, "two");
        // Chat is expected back in the history with a capital letter and a full stop added, as
        // "[L] Alice » Two." shows.
        type(alice, "three");

        int before = texts(alice).size();
        // before marks where this command's output begins, so only its lines are compared.
        type(alice, "/history 2");
        assertEquals(List.of("--- История чата ---", "[L] Alice » Two.", "[L] Alice » Three."), texts(alice).subList(before, texts(alice).size()));
        before = texts(alice).size();
        // A count of 0 is expected to show just the newest message.
        type(alice, "/history 0");
        assertEquals(List.of("--- История чата ---", "[L] Alice » Three."), texts(alice).subList(before, texts(alice).size()));
        before = texts(alice).size();
        // A count that is not a number must still work; four lines match the header and all three
        // messages.
        type(alice, "/history lots");
        assertEquals(4, texts(alice).size() - before);
    }

    @Test
    void msgHistoryShowsNewestCountOldestFirst() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        join("Carol");
        type(alice, "/msg Bob one");
        type(bob, "/msg Alice two");
        type(alice, "/msg Carol other");
        type(alice, "/msg Bob three");

        int before = texts(alice).size();
        // The lowercase name must still match Bob. Of the three Alice-Bob messages, the newest
        // two, "two" and "three", are expected oldest first, and the message to Carol is left out.
        type(alice, "/msghistory bob 2");
        List<String> shown = texts(alice).subList(before, texts(alice).size());
        assertEquals(4, shown.size(), shown.toString());
        assertEquals("--- Личные сообщения с bob ---", shown.get(1));
        assertTrue(shown.get(2).matches("\\[\\d\\d:\\d\\d:\\d\\d] Bob -> Alice: two"), shown.get(2));
        assertTrue(shown.get(3).endsWith("Alice -> Bob: three"), shown.get(3));

        type(bob, "/msghistory Carol");
        assertEquals("История пуста.", last(bob));
    }

    @Test
    void topChatRanksByMessageCount() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        type(bob, "one");
        type(alice, "one");
        type(alice, "two");
        console("topchat");
        List<String> lines = consoleLines();
        int title = lines.indexOf("[console] --- Самые активные в чате ---");
        // Alice's two messages rank her above Bob's one, and the two lines directly follow the
        // title.
        assertEquals(List.of("[console] 1. Alice - 2 сообщ.", "[console] 2. Bob - 1 сообщ."), lines.subList(title + 1, title + 3));
    }
}
