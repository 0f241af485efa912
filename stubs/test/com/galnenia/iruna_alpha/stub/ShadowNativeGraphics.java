/*
 * Stand-in for the native avatar renderer behind NativeGraphics (a Robolectric shadow): it draws a
 * plain placeholder figure, a body and a head, standing at the avatar's position (world x and z
 * as screen pixels), coloured by the avatar code, with the weapon as a bar when one is held.
 */
package com.galnenia.iruna_alpha.stub;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGraphics.class)
public class ShadowNativeGraphics {
    @Implementation
    protected static int RenderIrunaAvatar(int partIdA, int partKindA, int partClassA, int layer, int accessoryId,
            int avatarCode, int weaponId, int partKindB, int partIdB, int partClassB, int partKindC, int partIdC,
            int partClassC, int weaponModelB, int weaponModelA, int weaponClass, float px, float py, float pz, float rx,
            float ry, float rz, float sx, float sy, float sz, int noAlpha, int animation, int frame, float frameTime,
            int color) {
        Canvas canvas = DrawHelper.getCanvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{(avatarCode * 37) % 360, 0.6f, 0.9f}));
        canvas.drawRect(px - 12, pz - 40, px + 12, pz, paint);
        canvas.drawCircle(px, pz - 52, 12, paint);
        if (weaponId > 0) {
            paint.setColor(0xFFC0C0C0);
            canvas.drawRect(px + 14, pz - 44, px + 18, pz - 8, paint);
        }
        return 0;
    }
}
