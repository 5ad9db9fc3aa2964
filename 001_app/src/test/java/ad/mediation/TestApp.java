/*
 * Resets those static holders by reflection before running myapp's own setup, so each test's
 * onCreate installs fresh ones just as a new process would.
 */
package ad.mediation;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.liulishuo.okdownload.OkDownload;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app under Robolectric (robolectric.properties): each test creates the application anew in the same JVM, while
 * OkDownload keeps the one instance the first onCreate gave it and refuses a second, and FileProvider keeps the
 * folders of the first test's application (each test has other ones), and LocalBroadcastManager keeps the receivers
 * of earlier tests' screens (a preview's receiver writes into myapp.l). The download states start empty, as in a new
 * process.
 */
public class TestApp extends myapp {
    @Override
    public void onCreate() {
        // Clearing the field before super.onCreate lets myapp set its OkDownload singleton again
        // without being refused.
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        dmap.clear();
        super.onCreate();
    }
}
