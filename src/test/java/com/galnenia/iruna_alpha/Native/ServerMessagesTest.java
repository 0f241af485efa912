/*
 * Checks that records pushed into the stub's server queue turn into log lines and popups. Records
 * are handled only when frames run, so each test pushes first and then calls device.frames.
 * lines() copies every log text, so a line can be found whatever its position.
 */
package com.galnenia.iruna_alpha.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.display.EffectPlayer;
import com.galnenia.iruna_alpha.display.LogEntry;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection.Out;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
    /**
     * Returns the text of the newest log entry; the log must hold at least one entry.
     */
    private static String lastLine() {
        ArrayList<LogEntry> log = MessageManager.getInstance().getMessageList();
        return log.get(log.size() - 1).getText();
    }

    /**
     * Copies every log entry's text in log order, so a test can check membership with contains.
     */
    private static ArrayList<String> lines() {
        ArrayList<String> texts = new ArrayList<>();
        for (LogEntry entry : MessageManager.getInstance().getMessageList()) {
            texts.add(entry.getText());
        }
        return texts;
    }

    @Test
    public void recordsOfOneBufferBecomeLinesAndPopups() {
        Device device = new Device();
        device.start();
        // The player needs id 1000 and name Player: the defeat record below names id 1000, and the
        // status line begins with the player's name.
        ItemSender.getInstance().setId(1000);
        ItemSender.getInstance().setName("Player");
        ShadowNativeConnection.pushServerRecord(1, new Out().i(1001).b(0).bytes());
        ShadowNativeConnection.pushServerRecord(5, new byte[0]);
        ShadowNativeConnection.pushServerRecord(6, new Out().i(0x1).bytes());
        // The player defeated a Slime (code 101) worth 12 experience.
        ShadowNativeConnection.addFieldMonster(31, 101, 1, 1, 0, 0);
        // The record names the player 1000 twice, then monster 31 and 12 experience; 12 shows up
        // in the EXP popup.
        ShadowNativeConnection.pushServerRecord(17, new Out().i(1000).i(1000).i(31).i(12).b(0).bytes());
        device.frames(1);
        ArrayList<String> log = lines();
        assertTrue(log.contains("format native get: <Potion>"));
        assertTrue(log.contains("native bag full"));
        assertTrue(log.contains("Playernative state poizen"));
        // The defeat and experience lines come half a second later; the EXP popup at once.
        assertEquals("EXP 12", EffectPlayer.getPopups().get(EffectPlayer.getPopups().size() - 1).text);
        assertFalse(lines().contains("format native defeated: Slime"));
        // Forty more frames cover the half-second delay, after which the defeat line is in the
        // log.
        device.frames(40);
        assertTrue(lines().contains("format native defeated: Slime"));
    }

    @Test
    public void systemLineFromTheServerReachesTheLog() {
        Device device = new Device();
        device.start();
        // After one frame, the text carried by record 19 is the newest log line.
        ShadowNativeConnection.pushServerRecord(19, new Out().h(8).s("Maintenance at noon").bytes());
        device.frames(1);
        assertEquals("Maintenance at noon", lastLine());
    }
}
