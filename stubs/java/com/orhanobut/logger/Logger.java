// Stand-in for orhanobut Logger: writes to android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

/**
 * Each message goes to android.util.Log as one plain line, while orhanobut Logger frames it with
 * border, thread and call-site lines.
 */
public class Logger {
    private static final Printer DEFAULT = new Printer("Logger");

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static void i(String message, Object... args) {
        DEFAULT.i(message, args);
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) {
            Log.d(tag, format(message, args));
        }

        public void i(String message, Object... args) {
            Log.i(tag, format(message, args));
        }

        private static String format(String message, Object... args) {
            return args.length == 0 ? message : String.format(message, args);
        }
    }
}
