/*
 * Implements e_2 by writing each distinct message to logcat once, as a warning tagged LOTTIE, and
 * dropping every later repeat.
 */
package app.lottie;

import android.util.Log;

import com.bytedance.adsdk.lottie.d_2;
import com.bytedance.adsdk.lottie.e_2;

import java.util.HashSet;
import java.util.Set;

public class OnceLogger implements e_2 {
    private final static Set<String> loggedMessages = new HashSet<>();

    @Override
    public void i(String message) {
        i(message, null);
    }

    @Override
    public void oooo(String message, Throwable e) {
        // Errors are not written to logcat
        int debugFlag = d_2.ooo0;
    }

    @Override
    public void i(String message, Throwable e) {
        if (loggedMessages.contains(message)) {
            return;
        }
        Log.w("LOTTIE", message, e);
        // The set is static and never cleared, so suppression spans all instances for the life of
        // the process, even when the throwable differs.
        loggedMessages.add(message);
    }
}
