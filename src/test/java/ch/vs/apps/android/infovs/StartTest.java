/*
 * Tests of the launch path: MainActivity_ routes the user according to the language stored in the
 * "prefFile" preferences. With none stored it finishes and starts the language chooser. Picking a
 * language there stores it and opens home, and later launches skip the chooser. Opened without the
 * first-launch extra, the chooser only finishes.
 */
package ch.vs.apps.android.infovs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.activities.LanguageChooserActivity_;
import ch.vs.apps.android.infovs.application.MainActivity_;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        // Home loads content from the server, so it is started before any test.
        Screens.startServer();
    }

    private static Activity launch() {
        // Each call builds a new MainActivity_ and brings it to resumed, as a launcher start
        // would.
        return Robolectric.buildActivity(MainActivity_.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void firstLaunchChoosesTheLanguageThenOpensHomeDirectly() {
        Activity main = launch();
        // The launch activity only routes, so it is already finishing after setup.
        assertTrue(main.isFinishing());
        Activity chooser = Screens.next(main);
        assertTrue(chooser instanceof LanguageChooserActivity_);

        chooser.findViewById(R.id.language_chooser_fr).performClick();
        // The choice is stored before the next screen opens, so a relaunch can read it.
        assertEquals("fr", chooser.getSharedPreferences("prefFile", Context.MODE_PRIVATE)
                .getString("language", null));
        Activity home = Screens.next(chooser);
        assertTrue(home instanceof HomeActivity_);
        assertEquals(View.VISIBLE, home.findViewById(R.id.languageButton).getVisibility());
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Home offers three pages of shortcut buttons, and the first shows the creche button.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.findViewById(R.id.crecheButton).isShown());

        // With French now stored, a new launch starts home directly instead of the chooser.
        Intent again = shadowOf(launch()).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void chooserWithoutTheFirstLaunchExtraGoesBack() {
        // Built without an intent, so the chooser lacks the first-launch extra.
        Activity chooser = Robolectric.buildActivity(LanguageChooserActivity_.class).setup().get();
        chooser.findViewById(R.id.language_chooser_de).performClick();
        assertTrue(chooser.isFinishing());
        // On this path choosing a language finishes the chooser without starting any screen.
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }
}
