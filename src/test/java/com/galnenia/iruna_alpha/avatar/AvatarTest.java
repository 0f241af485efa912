/*
 * Exercises the avatar in three ways: the player being dressed from server equipment and drawn,
 * the emotion animation's cycle back to standing, and the icon cache in UiResourceCache. Each test
 * starts with a new Device, and animation time passes only as frames are advanced on it, so loops
 * call device.frames before updateFrame.
 */
package com.galnenia.iruna_alpha.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galnenia.iruna_alpha.battle.UiResourceCache;
import com.galnenia.iruna_alpha.geometry.EffectType;
import com.galnenia.iruna_alpha.graphics.DrawHelper;
import com.galnenia.iruna_alpha.resource.DatArchive;
import com.galnenia.iruna_alpha.stub.Device;
import com.galnenia.iruna_alpha.stub.ShadowNativeConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
    private Device device;

    @Before
    public void start() {
        device = new Device();
        device.start();
    }

    @Test
    public void equippedPlayerIsDrawnWhereItStands() {
        // The server equips a bow: the frame loop dresses the avatar with it, by the bow's class.
        ShadowNativeConnection.setEquip(3, 4002);
        device.frames(1);
        // Equipment slot 3 from the server lands at index 2 of equipCache, and its class sets
        // weaponType to ARROW.
        AvatarAnimation avatar = ItemSender.getInstance().avatar;
        assertEquals(4002, avatar.equipCache[2]);
        assertEquals(WeaponType.ARROW.ordinal(), avatar.weaponType);
        avatar.setAppearance(0, 3, 1, 4001, 0, 0, 0, 0);
        // With 3 as the second appearance value, avatarCode becomes 103.
        assertEquals(103, avatar.avatarCode);
        DrawHelper.clearScreen();
        EffectType one = new EffectType(1f, 1f, 1f);
        // Rendering at x 100, z 300 returns 0, leaves a pixel drawn near x 100 on row 280, and
        // leaves x 300 on that row empty.
        assertEquals(0, avatar.render(new EffectType(100, 0, 300), new EffectType(), one, 0, -1));
        assertNotEquals(0, DrawHelper.getOverlay().getPixel(100, 280));
        assertEquals(0, DrawHelper.getOverlay().getPixel(300, 280));
    }

    @Test
    public void emotionPlaysOnceAndTheAvatarStandsAgain() {
        AvatarAnimation avatar = new AvatarAnimation();
        avatar.setEmotion(5);
        assertEquals(WeaponType.EMOTION.ordinal(), avatar.getAnimCategory());
        // Frame 5 lasts 30 * 15 units at 0.45 units a millisecond: about a second.
        for (int k = 0; k < 80; k++) {
            device.frames(1);
            avatar.updateFrame();
        }
        assertEquals(WeaponType.NORMAL.ordinal(), avatar.getAnimCategory());
        assertEquals(0, avatar.getFrame());
        // The first three emotions have frames of their own for each gender: 0 is frame 14 or 17.
        avatar.setEmotion(0);
        assertEquals(14, avatar.getFrame());
        // Gender 1 picks the other gender's frame for emotion 0.
        avatar.gender = 1;
        avatar.setEmotion(0);
        assertEquals(17, avatar.getFrame());
        // An animation out of range leaves an emotion for standing, frame 0.
        avatar.setAnimation(9, 99);
        assertEquals(WeaponType.NORMAL.ordinal(), avatar.getAnimCategory());
        assertEquals(0, avatar.getFrame());
    }

    @Test
    public void iconsLoadFromTheArchiveOnceAndFallBackToTheDefault() {
        // getIcon loads an icon once: asking for id 3 again gives the same object, and id 99 gives
        // the default icon. clearCache drops the bitmaps it holds.
        UiResourceCache cache = UiResourceCache.getInstance();
        DatArchive icon = cache.getIcon(3);
        assertNotNull(icon.getBitmap());
        assertSame(icon, cache.getIcon(3));
        assertSame(cache.getDefaultIcon(), cache.getIcon(99));
        cache.clearCache();
        assertNull(icon.getBitmap());
    }
}
