package com.galnenia.iruna_alpha.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    private static String lastLine() {
        ArrayList<LogEntry> log = MessageManager.getInstance().getMessageList();
        return log.get(log.size() - 1).getText();
    }

    @Test
    public void systemLineFromTheServerReachesTheLog() {
        Device device = new Device();
        device.start();
        ShadowNativeConnection.pushServerRecord(19, new Out().h(8).s("Maintenance at noon").bytes());
        device.frames(1);
        assertEquals("Maintenance at noon", lastLine());
    }
}
