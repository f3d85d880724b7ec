/*
 * Hides the soft keyboard for an activity through InputMethodManager, using the window token of
 * whichever view has focus.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {

    public static void hideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null){
            imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Nothing happens when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN or
        // no view has focus; HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
