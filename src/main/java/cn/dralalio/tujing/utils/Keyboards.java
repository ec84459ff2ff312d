/*
 * Static helpers that show the soft keyboard for a view, hide it through the view's window token,
 * and report whether the input method is attached to a view; each call looks up the
 * InputMethodManager from the view's own context.
 */
package cn.dralalio.tujing.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Objects;

/**
 * 键盘的管理工具.
 */
public class Keyboards {

    public static void show(@NonNull View view) {
        Objects.requireNonNull(view);

        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the input method may decline
        // when the user has not asked for input.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isShown(@NonNull View view) {
        Objects.requireNonNull(view);

        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is true when the view is the current input method target, not when a keyboard is
        // drawn.
        return inputManager.isActive(view);
    }

    public static void hide(@NonNull View view) {
        Objects.requireNonNull(view);

        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The no-argument isActive() is true when any view in the process is the input method
        // target, so hiding is skipped when nothing is taking input.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
