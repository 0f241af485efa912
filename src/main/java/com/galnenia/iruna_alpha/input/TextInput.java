package com.galnenia.iruna_alpha.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import java.nio.charset.Charset;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * Text entry through the soft keyboard: open shows an input box over the game; once the user
 * closes it, isFinished is true and getText holds what was typed (the initial text if cancelled).
 */
public final class TextInput {
    /** The input type for text; 2 is a number. */
    public static final int TYPE_TEXT = 1;

    private static volatile boolean finished;
    private static volatile String text = "";

    private TextInput() {
    }

    /** The game's text encoding: characters it cannot hold are changed on the way through. */
    private static final Charset GAME_CHARSET = Charset.forName("Shift_JIS");

    /** Opens the input box with the initial text; type 1 text or 2 a number, at most maxLength characters. */
    public static void open(final String initial, int mode, final int type, final int maxLength) {
        open(initial, type, maxLength, null);
    }

    /** Opens the input box for a chat line on the channel the label names. */
    public static void openChat(String initial, int mode, int maxLength, String channelLabel) {
        open(initial, TYPE_TEXT, maxLength, channelLabel);
    }

    private static void open(final String initial, final int type, final int maxLength, final String label) {
        finished = false;
        text = initial;
        final Activity activity = ISFramework.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText edit = new EditText(activity);
                edit.setInputType(type == TYPE_TEXT ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
                edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                edit.setText(initial);
                new AlertDialog.Builder(activity).setTitle(label).setView(edit)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish(edit.getText().toString()))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish(initial))
                        .setOnCancelListener(dialog -> finish(initial))
                        .show();
            }
        });
    }

    private static void finish(String result) {
        text = result;
        finished = true;
    }

    /** True once after the user closed the input box, then false until the next one closes. */
    public static boolean isFinished() {
        boolean done = finished;
        finished = false;
        return done;
    }

    public static String getText() {
        return text;
    }

    /** The text without line breaks and tabs, which signs cannot show. */
    public static String sanitize(String text) {
        return text.replaceAll("[\\r\\t]", "");
    }

    /** The first lines of the text. */
    public static String clampLines(String text, int lines) {
        String[] split = text.split("\\n", -1);
        return split.length <= lines ? text : String.join("\n", java.util.Arrays.copyOf(split, lines));
    }

    /** The text cut to maxLength characters; 0 keeps it whole. */
    public static String truncate(String text, int maxLength) {
        return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** The text in the game's encoding, as the server takes it. */
    public static byte[] encode(String text, int mode) {
        return text.getBytes(GAME_CHARSET);
    }

    public static String decode(byte[] data, int mode) {
        return new String(data, GAME_CHARSET);
    }
}
