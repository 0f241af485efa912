/*
 * Stand-in for the device: the GL driver (a GL10 that does nothing), the screen (960x640) and the
 * touch panel. It is the README's start command, not a test: it starts GameActivity under
 * Robolectric, runs frames, applies the steps given in -Dsteps (separated by ";": tap:PART taps a
 * part of a loaded layout, tap:X,Y taps a point, drag:X,FROM_Y,TO_Y drags from one point to another,
 * type:TEXT types TEXT into the open text input and closes it, wait:N runs N frames, back presses
 * the back key, server:METHOD,ARG,... calls a setter of the server stand-in with whole-number or
 * text arguments) and saves what the screen shows after each step to target/screen-N.png,
 * printing the lines the message log gained.
 */
package com.galnenia.iruna_alpha.stub;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnenia.iruna_alpha.GameActivity;
import com.galnenia.iruna_alpha.avatar.ItemSender;
import com.galnenia.iruna_alpha.display.LogEntry;
import com.galnenia.iruna_alpha.display.MessageManager;
import com.galnenia.iruna_alpha.graphics.DrawHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    public static final int WIDTH = 960;
    public static final int HEIGHT = 640;

    private GameActivity activity;
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                return type == int.class ? 0 : type == boolean.class ? false : null;
            });

    /** Starts the Activity and its surface, and runs the first frames. */
    public GameActivity start() {
        // Robolectric does not reset the static state of shadows that are not its own.
        ShadowNativeConnection.reset();
        ShadowNativeUImanager.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The player signed in before: the client knows who it is.
        ItemSender.getInstance().setId(ShadowNativeConnection.playerId);
        ItemSender.getInstance().setName(ShadowNativeConnection.playerName);
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, WIDTH, HEIGHT);
        frames(3);
        return activity;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            SystemClock.sleep(16);
            // What the UI thread was asked to do runs between frames.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            activity.onDrawFrame(gl);
        }
    }

    /** Touches x, y and lets go, a frame each, through the view as the panel would. */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** Touches x, fromY, moves to x, toY and lets go there, a frame each. */
    public void drag(int x, int fromY, int toY) {
        touch(MotionEvent.ACTION_DOWN, x, fromY);
        frames(1);
        touch(MotionEvent.ACTION_MOVE, x, toY);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, toY);
        frames(1);
    }

    /** Taps the centre of the named part of a loaded layout. */
    public void tap(String partName) {
        int[] centre = ShadowNativeUImanager.findPart(partName);
        if (centre == null) {
            throw new IllegalArgumentException("no part " + partName + " on the screen");
        }
        tap(centre[0], centre[1]);
    }

    private void touch(int action, int x, int y) {
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the back key and runs a frame. */
    public void activityBack() {
        activity.onBackPressed();
        frames(1);
    }

    /** Types text into the open text input and presses its OK button. */
    public void type(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no text input is open");
        }
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(1);
    }

    /** Calls the server stand-in's setter of that name with the arguments, numbers where they parse. */
    private static void server(String[] call) {
        for (java.lang.reflect.Method method : ShadowNativeConnection.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(call[0]) || types.length != call.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int k = 0; k < types.length; k++) {
                args[k] = types[k] == int.class ? (Object) Integer.parseInt(call[k + 1])
                        : types[k] == boolean.class ? (Object) Boolean.parseBoolean(call[k + 1]) : call[k + 1];
            }
            try {
                method.invoke(null, args);
                return;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("server step " + call[0], e);
            }
        }
        throw new IllegalArgumentException("no server setter " + call[0]);
    }

    public static void save(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            DrawHelper.getOverlay().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private int logShown;

    /** Prints the lines the message log gained since the last call. */
    private void printLog() {
        java.util.ArrayList<LogEntry> log = MessageManager.getInstance().getMessageList();
        for (; logShown < log.size(); logShown++) {
            LogEntry line = log.get(logShown);
            System.out.println("  log: " + (line.senderName != null ? line.senderName + ": " : "") + line.getText());
        }
    }

    @Test
    public void run() throws IOException {
        start();
        logShown = 0;
        save("target/screen-0.png");
        printLog();
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("wait:")) {
                frames(Integer.parseInt(arg));
            } else if (step.equals("back")) {
                activityBack();
            } else if (step.startsWith("server:")) {
                server(arg.split(",", -1));
            } else if (step.startsWith("type:")) {
                type(arg);
            } else if (step.startsWith("tap:") && arg.matches("\\d+,\\d+")) {
                tap(Integer.parseInt(arg.split(",")[0]), Integer.parseInt(arg.split(",")[1]));
            } else if (step.startsWith("tap:")) {
                tap(arg);
            } else if (step.startsWith("drag:")) {
                String[] at = arg.split(",");
                drag(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            frames(2);
            save("target/screen-" + ++n + ".png");
            System.out.println("step " + n + ": " + step);
            printLog();
        }
    }
}
