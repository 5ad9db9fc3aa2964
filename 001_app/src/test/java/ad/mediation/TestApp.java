package ad.mediation;

import android.support.v4.content.FileProvider;

import com.liulishuo.okdownload.OkDownload;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app under Robolectric (robolectric.properties). Each test creates the application anew in the same JVM, with
 * new storage folders, while two libraries keep what the first test gave them: OkDownload its one instance (and it
 * refuses a second), FileProvider the folders of its roots.
 */
public class TestApp extends myapp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        super.onCreate();
    }
}
