/*
 * Robolectric tests of the two splash-ad screens, AdActivity and TtadActivity, each of which hands
 * over to the other once when no ad comes, and otherwise opens MainActivity and finishes.
 * myapp.isnextad records whether a hand-over is still allowed: the first screen clears it, so the
 * second goes straight on, and the @After method sets it back to true for the next test. explicit
 * checks that the package manager resolves the screen, and pangle gives TtadActivity window focus,
 * which it needs before loading its ad.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ad.mediation.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static yyc.xk.activity.SettingsTest.started;

/** The splash-ad screens, started by an explicit intent, with the ad SDKs answering "no ad". */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @After
    public void oneHandOverAgain() {
        myapp.isnextad = true;
    }

    static Intent explicit(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Fails early if the screen is not declared, instead of building an activity the system
        // could not start.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    /** Pangle's screen loads its ad once its window has the focus. */
    static TtadActivity pangle(Intent intent) {
        ActivityController<TtadActivity> controller = Robolectric.buildActivity(TtadActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    static void assertOpens(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), started(from).getComponent().getClassName());
        // Opening the next screen must also finish this one, so Back cannot return to the splash.
        assertTrue(from.isFinishing());
    }

    @Test
    public void noAdFromEitherHandsOverOnceThenOpensTheMainScreen() {
        AdActivity gdt = Robolectric.buildActivity(AdActivity.class, explicit(AdActivity.class)).setup().get();
        Intent toPangle = started(gdt);
        assertEquals(TtadActivity.class.getName(), toPangle.getComponent().getClassName());
        assertTrue(gdt.isFinishing());
        // The flag is cleared, so the screen handed to opens MainActivity instead of handing back.
        assertFalse(myapp.isnextad);
        assertOpens(pangle(toPangle), MainActivity.class);

        // Back and Home don't skip the splash
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            // onKeyDown returns true for both keys, consuming them.
            assertTrue(gdt.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        // Built without window focus, this screen has not loaded its ad, and a full Back press,
        // down then up, must still not finish it.
        TtadActivity waiting = Robolectric.buildActivity(TtadActivity.class, toPangle).setup().get();
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(waiting.isFinishing());
        assertTrue(waiting.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
    }

    @Test
    public void pangleFirstHandsOverToGdtAndAReturnFromAnAdPageGoesOn() {
        TtadActivity pangle = pangle(explicit(TtadActivity.class));
        Intent toGdt = started(pangle);
        assertEquals(AdActivity.class.getName(), toGdt.getComponent().getClassName());
        assertTrue(pangle.isFinishing());
        assertOpens(Robolectric.buildActivity(AdActivity.class, toGdt).setup().get(), MainActivity.class);

        // back from an ad's landing page, before the ad answered
        ActivityController<TtadActivity> left = Robolectric.buildActivity(TtadActivity.class).setup();
        // Pause, stop and restart stand for leaving to an ad's landing page; on resume the screen
        // goes on to MainActivity though no ad answered.
        left.pause().stop().restart().start().resume();
        assertOpens(left.get(), MainActivity.class);
    }
}
