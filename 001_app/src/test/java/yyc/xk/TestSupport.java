/*
 * Helpers that set up the device the app runs on for Robolectric tests: the installed engine
 * package, the active network, the storage permission and mode, and the xkdata.dir system
 * property. Work done on other threads is awaited by idling the main looper and sleeping 20 ms, up
 * to 500 rounds, about 10 s. myWallpapersTab chains these in order: permissions, storage mode and
 * no network, then the storage choice screen, then the main screen built from the intent that
 * screen starts. Helpers that read views idle first, so pending posts are applied.
 */
package yyc.xk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.mediation.R;
import yyc.xk.activity.MainActivity;
import yyc.xk.activity.StorageChooseActivity;

import static org.robolectric.Shadows.shadowOf;

/** What the device around the app is: the engine app installed or not, the network, time passing. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Makes the wallpaper engine app (another app) installed, at that version. */
    public static void installEngine(long versionCode) {
        // Registers a package named yyc.xk.core with the shadow package manager, so lookups of
        // that package find it with the given long version code.
        PackageInfo info = new PackageInfo();
        info.packageName = "yyc.xk.core";
        info.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The active network, named as a phone names it ("WIFI", "MOBILE"), or none when type is -1. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any negative type clears the active network, so the app sees no connection.
        if (type < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        // A connected NetworkInfo of the given type; the call takes no type name, so mTypeName is
        // set by reflection afterwards.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // Only TYPE_WIFI is named "WIFI"; every other type becomes "MOBILE".
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with that id in each row the list shows, after what is due has run. */
    public static List<String> names(RecyclerView list, int id) {
        // Idling first lets pending binds reach the rows; only children attached now are listed,
        // not every adapter item.
        TestSupport.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** Lets the app's worker threads run (up to 10 s) until the screen starts another activity. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s bound; the looper is idled each round so results
        // posted to the main thread run before the check.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Lets worker threads run (up to 10 s) until the condition holds, running the main looper meanwhile. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Returns false, not an exception, when time runs out, so callers wrap it in assertTrue.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets worker threads run (up to 10 s) until none runs a class whose name starts with the prefix. */
    public static boolean threadsEnded(String classPrefix) throws InterruptedException {
        // A thread counts while any frame of its stack has a class name with the prefix, so
        // "Outer$Inner" classes match a prefix ending in "Outer$Inner".
        return waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(classPrefix))));
    }

    /** The files in dir (or under it) that the test process holds open, as Linux lists them in /proc/self/fd. */
    public static List<String> open(File dir) throws IOException {
        List<String> open = new ArrayList<>();
        // Each entry under /proc/self/fd is a symbolic link to what that descriptor holds.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String file = Files.readSymbolicLink(fd.toPath()).toString();
                // Compared with the canonical path because the links resolve to real paths;
                // sockets and pipes read as text that never starts with it.
                if (file.startsWith(dir.getCanonicalPath())) open.add(file);
            } catch (IOException closedMeanwhile) {
            }
        }
        return open;
    }

    /** The folder of videos when external storage is chosen at the start (legacy storage): 星空视频壁纸/. */
    public static File externalVideoFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "星空视频壁纸");
        // mkdirs returns false when the folder already exists, so its result is ignored.
        folder.mkdirs();
        return folder;
    }

    /**
     * Starts the app as a user does, offline, on a device with legacy external storage (Android 10 and older) or
     * scoped storage: the storage permission held, "external storage" chosen and confirmed on the first screen,
     * then the main screen on its last tab (My wallpapers).
     */
    public static MainActivity myWallpapersTab(boolean legacyStorage) throws InterruptedException {
        // Permissions and storage mode are set before the first screen is built, so it reads them
        // as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setIsExternalStorageLegacy(legacyStorage);
        // No network, so nothing is fetched while the screens start.
        network(-1);
        Activity start = Robolectric.buildActivity(StorageChooseActivity.class).setup().get();
        start.findViewById(R.id.external_storage_option).performClick();
        start.findViewById(R.id.storage_choose_confirm).performClick();
        // The main screen is built from the intent the start screen launched; nextStarted waits up
        // to 10 s for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(start)).setup().get();
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
        tabs.setSelectedItemId(tabs.getMenu().size() - 1);
        // Idling lets the selected tab's content show before the screen is returned.
        idle();
        return main;
    }

    /**
     * The wallpaper data (the stand-in of libxkdata) answers, or fails as a failed fetch does: its folder is the one
     * the build names, or a missing one.
     */
    public static void wallpaperData(boolean available) {
        // The property holds a folder path; appending /missing-xkdata points it at a folder that
        // does not exist, and removing the suffix restores it.
        String dir = System.getProperty("xkdata.dir");
        String missing = "/missing-xkdata";
        // Each branch changes the path only when it is not already as wanted, so repeated calls
        // never stack the suffix: "/d" with false becomes "/d/missing-xkdata", and true turns it
        // back into "/d".
        if (available && dir.endsWith(missing)) {
            System.setProperty("xkdata.dir", dir.substring(0, dir.length() - missing.length()));
        } else if (!available && !dir.endsWith(missing)) {
            System.setProperty("xkdata.dir", dir + missing);
        }
    }

    /** The next screen the activity started, after what is due has run, or null. */
    public static Intent started(Activity activity) {
        // Idles first so a start posted to the looper has been recorded.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses a button of the support-library dialog shown last. */
    public static void press(int which) {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which)
                .performClick();
        // Idles after the click so what the button posted runs.
        idle();
    }
}
