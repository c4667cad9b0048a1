// Stand-in for the support library's ContextCompat (not in support-v4 r7): the platform call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 here, while the library's version also works below it.
        return context.checkSelfPermission(permission);
    }
}
