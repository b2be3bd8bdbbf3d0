/*
 * Hides the soft keyboard for the window that holds the given EditText.
 */
package com.talviren.ixnetix.home;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KebordUtil {

    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides it with no extra condition.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
