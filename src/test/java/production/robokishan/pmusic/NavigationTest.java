/*
 * Starts the app through its launcher intent, which must open PlayListActivity. For each of the
 * nine drawer rows, the test opens the drawer, taps the row, and checks that a screen starts only
 * after the drawer has fully closed. Row 0 starts nothing, and the About screen must show the
 * app's name and version. A second test checks the text that the section indicator shows.
 */
package production.robokishan.pmusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Test;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    static void openDrawer(Activity screen) {
        // The toolbar's first ImageButton is the navigation icon, whose listener opens the drawer.
        all(screen.findViewById(R.id.toolbar), ImageButton.class).get(0).performClick();
    }

    /** Lets a second pass while the screen draws its frames, which drive the drawer's slide. */
    void frames(Activity screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each come to 960 ms, enough for the drawer to finish sliding.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(canvas);
        }
        device.settle();
    }

    @Test
    public void theLauncherOpensPlaylistsAndEachDrawerRowOpensItsScreenOnceTheDrawerCloses() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NavigationActivity screen = (NavigationActivity) start(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertTrue(screen instanceof PlayListActivity);
        // Indexed by drawer row. Row 0 has no screen, and rows 2, 6 and 8 match the positions that
        // Artists, Folder and About set.
        Class<?>[] screens = {null, PlayListActivity.class, Artists.class, Genre.class, M_ui.class,
                Equilizer_activity.class, Folder.class, SettingsActivity.class, About.class};
        for (int row = 0; row < screens.length; row++) {
            openDrawer(screen);
            frames(screen);
            assertTrue(screen.mDrawerLayout.isDrawerOpen(screen.mDrawerList));
            screen.mDrawerList.performItemClick(null, row, row);
            // Nothing may start while the drawer is still closing.
            assertNull(shadowOf(app).peekNextStartedActivity());
            frames(screen);
            assertFalse(screen.mDrawerLayout.isDrawerOpen(screen.mDrawerList));
            // Row 0 only closes the drawer.
            if (row == 0) {
                assertNull(shadowOf(app).peekNextStartedActivity());
            } else {
                Activity opened = next();
                assertEquals(screens[row], opened.getClass());
                if (opened instanceof About) {
                    assertEquals("P Music\nVersion 1.0", text(opened, R.id.about_text));
                }
            }
        }
    }

    @Test
    public void theSectionIndicatorShowsTheSectionItIsGiven() {
        MySectionTitleIndicator indicator = new MySectionTitleIndicator(start(About.class));
        indicator.setSection("M");
        assertEquals("M", texts(indicator));
    }
}
