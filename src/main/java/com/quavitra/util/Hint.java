/*
 * Shows a long-duration toast, either from a string resource id or from literal text.
 */
package com.quavitra.util;

import android.content.Context;
import android.widget.Toast;

public class Hint {
    
    /**
     * The int overload treats id as a string resource id, not as a number to display.
     */
    public static void showMsg(Context cxt, int id) {
        Toast toast = Toast.makeText(cxt, id, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showMsg(Context cxt, String str) {
        Toast toast = Toast.makeText(cxt, str, Toast.LENGTH_LONG);
        toast.show();
    }
}
