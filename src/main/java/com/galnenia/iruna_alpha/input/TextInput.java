package com.galnenia.iruna_alpha.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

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

    /** Opens the input box with the initial text; type 1 text or 2 a number, at most maxLength characters. */
    public static void open(final String initial, int mode, final int type, final int maxLength) {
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
                new AlertDialog.Builder(activity).setView(edit)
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

    public static boolean isFinished() {
        return finished;
    }

    public static String getText() {
        return text;
    }
}
