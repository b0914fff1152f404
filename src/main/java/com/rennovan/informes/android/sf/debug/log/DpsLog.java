/*
 * A static logging facade over android.util.Log, keyed by DpsLogCategory. Every call first checks
 * whether its category is enabled. The e, i, w and wtf methods format their message through
 * createFormattedString and pass it to the matching Log level. The d and v methods check the
 * category but emit nothing. The toast methods log a warning and also show a long Toast on the
 * application context. logStackTrace prints every live thread's stack to standard output, without
 * any category check.
 */
package com.rennovan.informes.android.sf.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.rennovan.informes.android.sf.MainApplication;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DpsLog {
    public static void d(DpsLogCategory category, Throwable tr, String format, Object... args) {
        // category must be non-null here and in the other level methods; only the toast methods
        // guard against a null category.
        if(category.isEnabled()) {
            // Debug output is not emitted.
        }
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            // Debug output is not emitted.
        }
    }

    public static void d(DpsLogCategory category, Throwable tr) {
        if(category.isEnabled()) {
            // Debug output is not emitted.
        }
    }

    public static void e(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if(category.isEnabled()) {
            // The formatted message and the throwable are sent together, so logcat shows the text
            // followed by the stack trace.
            Log.e(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            Log.e(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void e(DpsLogCategory category, Throwable tr) {
        if(category.isEnabled()) {
            // Log.e has no throwable-only overload, so an empty message is passed alongside the
            // throwable.
            Log.e(category.getTag(), "", tr);
        }
    }

    public static void i(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if(category.isEnabled()) {
            Log.i(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void i(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            Log.i(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void i(DpsLogCategory category, Throwable tr) {
        if(category.isEnabled()) {
            Log.i(category.getTag(), "", tr);
        }
    }

    public static void v(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if(category.isEnabled()) {
            // Verbose output is not emitted.
        }
    }

    public static void v(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            // Verbose output is not emitted.
        }

    }

    public static void v(DpsLogCategory category, Throwable tr) {
        if(category.isEnabled()) {
            // Verbose output is not emitted.
        }
    }

    public static void w(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if(category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            Log.w(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void w(DpsLogCategory category, Throwable tr) {
        if(category.isEnabled()) {
            // Log.w has a throwable-only overload, so no placeholder message is needed here,
            // unlike the e and i variants.
            Log.w(category.getTag(), tr);
        }
    }

    public static void wtf(DpsLogCategory category, Throwable tr, String format, Object... args) {
        if(category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(format, args), tr);
        }
    }

    public static void wtf(DpsLogCategory category, String format, Object... args) {
        if(category.isEnabled()) {
            Log.wtf(category.getTag(), createFormattedString(format, args));
        }
    }

    public static void wtf(DpsLogCategory category, Throwable tr) {
        if(category.isEnabled()) {
            Log.wtf(category.getTag(), tr);
        }
    }

    public static void toast(DpsLogCategory category, Throwable throwable, String message, Object... args) {
        if (category != null && category.isEnabled()) {
            // msgLog stays null when no message is given, so the toast text becomes "null: "
            // followed by the throwable.
            String msgLog = null;
            if (message != null) {
                msgLog = createFormattedString(message, args);
            }

            Log.w(category.getTag(), msgLog, throwable);

            String throwableStr;
            if (throwable != null) {
                throwableStr = throwable.toString();
            } else {
                // With both message and throwable null, the toast reads "null: null".
                throwableStr = "null";
            }

            // Toast.makeText needs a thread with a Looper, normally the main thread.
            Toast.makeText(MainApplication.getAppContext(), msgLog+": "+throwableStr, Toast.LENGTH_LONG).show();
        }
    }

    public static void toast(DpsLogCategory category, Throwable throwable) {
        if (category != null && category.isEnabled()) {
            Log.w(category.getTag(), throwable);

            // Unlike the message variant, this only logs when there is no throwable; no toast is
            // shown.
            if (throwable != null) {
                Toast.makeText(MainApplication.getAppContext(), throwable.toString(), Toast.LENGTH_LONG).show();
            }


        }
    }

    public static void toast(DpsLogCategory category, String message, Object... args) {
        if (category != null && category.isEnabled()) {
            String msgLog = null;
            if (message != null) {
                msgLog = createFormattedString(message, args);
            }
            Log.w(category.getTag(), msgLog);

            // A null message is still logged, but it produces no toast.
            if (msgLog != null) {
                Toast.makeText(MainApplication.getAppContext(), msgLog, Toast.LENGTH_LONG).show();
            }
        }
    }

    private static String createFormattedString(String format, Object... args) {
        String returnValue = null;
        try {
            // Locale.US keeps output independent of the device locale; for example, 1.5 formats as
            // "1.5" rather than "1,5".
            returnValue = String.format(Locale.US, format, args);
        } catch (Exception ex) {
            // A bad pattern, such as "%d" given a String, makes the exception text the log
            // message, so logging itself never throws from formatting.
            returnValue = ex.toString();
        }
        return returnValue;
    }

    private DpsLog() { /* Inhibit instantiation */ }

    public static void logStackTrace(){
        // getAllStackTraces returns a snapshot, so threads started or ended during the loop are
        // not reflected.
        Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        for (Thread th : all.keySet()) {
         
            // Output goes to System.out rather than to Log, so it carries no category tag and
            // ignores enabled flags.
            System.out.println("\n THREAD ID: "+th.getId() + " NAME: "+ th.getName());
            StackTraceElement[] traceElts = all.get(th);
            for (StackTraceElement elt : traceElts) {
                System.out.println("\t"+elt.toString());
            }
        }
    }
}
