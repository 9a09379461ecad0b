/*
 * Checks three static helpers of the plugin against worked values: duration text to milliseconds,
 * milliseconds to a remaining-time label, and legacy colour codes to MiniMessage tags or to plain
 * text.
 */
package com.lanrevo.novaChat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanrevo.novaChat.managers.TempMuteManager;

import org.junit.jupiter.api.Test;

/** Duration parsing, remaining-time format and legacy colour conversion. */
class RulesTest extends ServerTest {

    @Test
    void durationsParseUnitsSumsAndPlainMinutes() {
        // 1h30m is 3,600,000 + 1,800,000 ms. Units add up, their case does not matter, a bare
        // number means minutes, and text that does not parse gives 0.
        assertEquals(5_400_000L, TempMuteManager.parseDuration("1h30m"));
        assertEquals(172_800_000L, TempMuteManager.parseDuration("2D"));
        assertEquals(45_000L, TempMuteManager.parseDuration("45s"));
        assertEquals(1_800_000L, TempMuteManager.parseDuration("30"));
        assertEquals(0L, TempMuteManager.parseDuration("1.5"));
        assertEquals(0L, TempMuteManager.parseDuration(""));
    }

    @Test
    void remainingTimeShowsTheTwoLargestUnits() {
        // 93,784,000 ms is 1 day, 2 hours, 3 minutes and 4 seconds, of which only the two largest
        // units show; 59,999 ms rounds down to 59 seconds.
        assertEquals("1д 2ч", TempMuteManager.formatRemainingTime(93_784_000L));
        assertEquals("2ч 45м", TempMuteManager.formatRemainingTime(9_900_000L));
        assertEquals("30м 10с", TempMuteManager.formatRemainingTime(1_810_000L));
        assertEquals("59с", TempMuteManager.formatRemainingTime(59_999L));
        assertEquals("0s", TempMuteManager.formatRemainingTime(0));
    }

    @Test
    void legacyCodesBecomeMiniMessageTags() {
        var messages = plugin.getMessageManager();
        assertEquals("<green>Hi <bold>bold<reset> <color:#ff0000>red <color:#00ff00>green",
                messages.convertLegacyToMiniMessage("&aHi &lbold&r §x§f§f§0§0§0§0red &#00ff00green"));
        assertEquals("plain", messages.stripColor("&a§lpl§x§1§2§3§4§5§6ain"));
    }
}
