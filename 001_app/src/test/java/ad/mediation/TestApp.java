package ad.mediation;

import com.liulishuo.okdownload.OkDownload;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app under Robolectric (robolectric.properties): each test creates the application anew in the same JVM, while
 * OkDownload keeps the one instance the first onCreate gave it and refuses a second.
 */
public class TestApp extends myapp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        super.onCreate();
    }
}
