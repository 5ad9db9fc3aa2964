/*
 * Drives the app from its launcher activity through each activity it starts, then prints and draws
 * whichever screen is left. The launch method builds each activity and asks next to wait for the
 * one it starts. On a screen that starts nothing, it works through the queued taps, one at a time.
 * The loop ends when nothing more is started, or when an intent names no class. print walks the
 * final view tree, and the tree is then laid out at 480 by 800 and saved as a PNG.
 */
package launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric: the launcher activity of the manifest, then each activity
 * the app starts next. Prints the view tree of the screen shown and saves a picture of it as target/screen.png.
 * Not a test (surefire's default includes skip it): mvn -q test -pl 002_xk -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * (or -pl 001_app), run in each module: the launcher is the one of the module's manifest.
 * -Dapp.seconds=N lets each screen run N seconds (default 2); -Dapp.tap=id1,id2 taps those views, in order, as a user
 * would, on the screens that show them.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Long.getLong gives the default of 2 when the property is missing or not a number.
        long seconds = Long.getLong("app.seconds", 2);
        // the device is online through Wi-Fi, as a phone names it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        // Set through reflection so that getTypeName() reads WIFI; code that checks the name
        // rather than the type number then sees Wi-Fi.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // Resolves the manifest's MAIN/LAUNCHER activity; if there is none, the loop never runs
        // and shown stays null when its window is read.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Deque<String> taps = new ArrayDeque<>();
        // Splitting an empty property gives one empty string, and "a,,b" gives an empty middle
        // item, hence the isEmpty check.
        for (String id : System.getProperty("app.tap", "").split(",")) {
            if (!id.isEmpty()) {
                taps.add(id);
            }
        }
        // Holds the last activity built, which is the screen printed and drawn once the loop ends.
        Activity shown = null;
        while (intent != null && intent.getComponent() != null) {
            System.out.println("start " + intent.getComponent().getClassName());
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, as a launch on
            // a device would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shown = activity;
            intent = next(activity, seconds);
            // the user's taps, in order, on the screens that show the views named
            while (intent == null && !taps.isEmpty() && activity.findViewById(activity.getResources()
                    .getIdentifier(taps.peek(), "id", activity.getPackageName())) != null) {
                System.out.println("tap #" + taps.peek());
                activity.findViewById(activity.getResources().getIdentifier(taps.poll(), "id", activity.getPackageName())).performClick();
                intent = next(activity, seconds);
            }
            // A started intent with no component, such as an implicit view intent, is for another
            // app; the loop stops on it.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("hands on " + intent);
            }
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("screen " + shown.getClass().getName());
        print(root, "");
        // The latest dialog may come from an earlier screen; isShowing leaves out one already
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        // EXACTLY specs fix the size regardless of Robolectric's display; without measure and
        // layout, the views would have no size to draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the module under Maven; this throws if
        // target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
    }

    /**
     * Polls in 50 ms steps: with 2 seconds that is 40 polls, and with 0 there are none and the
     * result is null. getNextStartedActivity takes each intent off the queue, so it is returned
     * once.
     */
    private static Intent next(Activity activity, long seconds) throws InterruptedException {
        for (long ms = 0; ms < seconds * 1000; ms += 50) {
            Thread.sleep(50);
            // Runs the tasks posted to the main looper, so work the screen queued, such as a
            // delayed start, can happen between polls.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Depth first, indenting two spaces per level.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                // Used for ids with no resource entry, such as generated ones, which are shown in
                // hex, for example 7f080012.
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
