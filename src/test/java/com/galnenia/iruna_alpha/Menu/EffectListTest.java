package com.galnenia.iruna_alpha.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.galnenia.iruna_alpha.battle.ActionNotifier;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectListTest {
    /** The row boxes' shade, and a point in row 0 and row 1 of the list (its layout at twice the scale). */
    private static final int ROW = 0xE6281B1B;
    private static final int MENU_BACKGROUND = 0xFF1C2233;
    private static final int X = 2 * 466;
    private static final int ROW0_Y = 2 * 58;
    private static final int ROW1_Y = 2 * 80;

    @Test
    public void hudShowsTheTimedEffectAndTheFullListShowsAll() {
        Device device = new Device();
        device.start();
        ActionNotifier.getInstance().clearAll();
        // A status effect for 60 s, and the code 150 gauge for 600 s.
        ShadowNativeConnection.addBuff(5, 700100, 60, 0);
        ShadowNativeConnection.addBuff(150, 10000, 600, 0);
        device.frames(2);
        Bitmap screen = DrawHelper.getOverlay();
        // Over menu 4's background the HUD shows the gauge only: the 60 s effect is not about to end.
        assertNotEquals(MENU_BACKGROUND, screen.getPixel(X, ROW0_Y));
        assertEquals(MENU_BACKGROUND, screen.getPixel(X, ROW1_Y));
        device.tap("button_hit0");
        device.frames(1);
        screen = DrawHelper.getOverlay();
        assertEquals(MenuManager.EFFECT_LIST, MenuScreen.getScreenId());
        assertEquals(ROW, screen.getPixel(X, ROW0_Y));
        assertEquals(ROW, screen.getPixel(X, ROW1_Y));
    }

    @Test
    public void fullListScrollsByARowPerRowHeightDraggedUpToItsLastPage() throws ReflectiveOperationException {
        Device device = new Device();
        device.start();
        ActionNotifier.getInstance().clearAll();
        for (int id = 1; id <= 12; id++) {
            ShadowNativeConnection.addBuff(id, 700100, 60, 0);
        }
        device.frames(2);
        device.tap("button_hit0");
        java.lang.reflect.Field effects = MenuManager.class.getDeclaredField("effects");
        effects.setAccessible(true);
        java.lang.reflect.Field offset = ItemListMenu.class.getDeclaredField("scrollOffset");
        offset.setAccessible(true);
        // Rows are 40 px high: 50 px up scrolls one entry, 30 px nothing.
        device.drag(700, 300, 250);
        assertEquals(1, offset.get(effects.get(null)));
        device.drag(700, 300, 270);
        assertEquals(1, offset.get(effects.get(null)));
        for (int k = 0; k < 4; k++) {
            device.drag(700, 300, 250);
        }
        assertEquals(2, offset.get(effects.get(null)));
        // With one effect more than the ten rows, the list scrolls to the last one.
        ShadowNativeConnection.endBuff(12);
        device.frames(2);
        device.drag(700, 250, 300);
        device.drag(700, 250, 300);
        assertEquals(0, offset.get(effects.get(null)));
        device.drag(700, 300, 250);
        assertEquals(1, offset.get(effects.get(null)));
    }
}
