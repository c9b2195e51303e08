/*
 * Robolectric tests of startup. SplashActivity asks the server for app status, stores the returned
 * numbers and message in shared preferences, and counts each open. It starts MainActivity at once
 * after a valid answer, and only after about three seconds when the answer is not JSON or the
 * device is offline. The editor tests check what MainActivity shows first and how back presses
 * close an open sub-toolbar before leaving.
 */
package com.lorlalia;

import android.view.View;

import com.lorlalia.helper.SSSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SSSharePreference preference;

    @Before
    public void setUp() throws Exception {
        // The server is shared, so any status answer left by another test is cleared first.
        // Preferences are read through the application context.
        TestSupport.server().answer("get_app_status", null);
        preference = new SSSharePreference(RuntimeEnvironment.getApplication());
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void splashStoresTheServerValuesAndOpensTheEditorAtOnce() throws Exception {
        final SplashActivity splash = launch();
        // With the cleared answer, the splash finishes on its own. The values checked below are
        // what the server returns, and each launch adds one to the open count.
        TestSupport.idleUntil(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, preference.getAfterTime());
        assertEquals(5, preference.getAfterUsage());
        assertEquals("Enjoying the app? Please rate it before using the effects.", preference.getAviaryMessage());
        assertEquals(1, preference.getCurrentOpenCount());
        launch();
        assertEquals(2, preference.getCurrentOpenCount());
    }

    @Test
    public void splashWaitsThreeSecondsOnAnAnswerThatIsNotJson() throws Exception {
        // A non-JSON body stores nothing, so after-usage stays 0, and the editor starts only
        // between 2500 and 3100 ms.
        TestSupport.server().answer("get_app_status", "<html>busy</html>");
        SplashActivity splash = launch();
        TestSupport.idleFor(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, preference.getAfterUsage());
        TestSupport.idleFor(600);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWaitsThreeSecondsOffline() {
        // Offline, nothing has started at 2900 ms, the splash is finishing by 3100 ms, and
        // after-time stays 0.
        TestSupport.goOffline();
        SplashActivity splash = launch();
        TestSupport.idleFor(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idleFor(200);
        assertTrue(splash.isFinishing());
        assertEquals(0, preference.getAfterTime());
    }

    @Test
    public void editorShowsCanvasHintAndToolbarWithoutAnEarlierBackground() throws Exception {
        // A background asset stored earlier is cleared when the editor starts. The canvas view is
        // as tall as the screen is wide, making it square.
        preference.setCurrentBackgroundAssert("patterns/pattern_2.png");
        MainActivity main = TestSupport.startMain();
        assertNull(preference.getCurrentBackgroundAssert());
        assertTrue(main.findViewById(R.id.guide_view).isShown());
        assertTrue(main.findViewById(R.id.textButton).isShown());
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, main.findViewById(R.id.show_view).getHeight());
    }

    @Test
    public void backClosesAnOpenSubToolbarThenLeaves() throws Exception {
        MainActivity main = TestSupport.startMain();
        // Clicking the hint opens the picker sub-toolbar. The first back press closes it and keeps
        // the activity open; the second back press finishes the activity.
        TestSupport.click(main, R.id.guide_view);
        View picker = main.findViewById(R.id.ibtnOpenGallery);
        assertTrue(picker.isShown());
        main.onBackPressed();
        TestSupport.idleFor(500);
        assertFalse(picker.isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
