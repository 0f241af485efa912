/*
 * Starts the app through the Device stub and checks the first screen, both the menu state and the
 * pixels drawn on the overlay. It also checks that a tap on a part, given by name, reaches the
 * menu. Native graphics mode makes the overlay bitmap hold real pixels that the test can read.
 */
package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.stub.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsMenu4() {
        new Device().start();
        assertEquals(4, MenuScreen.getScreenId());
        assertTrue(MenuManager.getScreen() != null);
        Bitmap screen = DrawHelper.getOverlay();
        // The title part (60,12)-(420,52) of the layout space, at twice the scale: its colour at a
        // corner, and white text at its middle row.
        assertEquals(0xff2e4a7a, screen.getPixel(130, 30));
        boolean text = false;
        for (int x = 240; x < 720; x++) {
            text |= screen.getPixel(x, 64) == 0xffffffff;
        }
        assertTrue(text);
    }

    @Test
    public void tapOnAPartReachesTheScreen() {
        Device device = new Device();
        device.start();
        // Tapping the part named button_hit0 makes the effect list the current menu.
        device.tap("button_hit0");
        assertEquals(MenuManager.EFFECT_LIST, MenuManager.currentMenu);
    }
}
