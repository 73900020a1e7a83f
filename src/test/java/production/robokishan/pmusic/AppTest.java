package production.robokishan.pmusic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import host.Device;
import host.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shared setup: the host stand-ins filled from the start's library, and ways to use the
 * screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    MediaStoreStandIn store;
    Device device = new Device();

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = MediaStoreStandIn.install(app);
        store.addLibrary("stubs/host/library.tsv");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test is a new start of the app's process, so its static state begins anew.
        Playbackservice.SHUFFLE = false;
        Playbackservice.song = null;
    }

    SharedPreferences nowSong() {
        return app.getSharedPreferences("NowSong", 0);
    }

    boolean playing() {
        return nowSong().getBoolean("IS_SONG_PLAYING", false);
    }

    /** Now Playing, started on the song at index in title order, which it plays. */
    M_ui nowPlaying(int index) {
        nowSong().edit().putInt("PREFERENCE_SONG_PLAYING", index).commit();
        return start(M_ui.class);
    }

    <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        device.settle();
        return activity;
    }

    /** Starts the screen that the app asked for last. */
    Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        device.settle();
    }

    void pass(int seconds) {
        device.pass(Duration.ofSeconds(seconds));
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts that a view shows, joined by " / ". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                all.append(all.length() > 0 ? " / " : "").append(text);
            }
        }
        return all.toString();
    }

    /** A black cover image of the given size, written to a file; returns its path. */
    String cover(int width, int height) throws IOException {
        File cover = new File(app.getFilesDir(), "cover" + width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", cover);
        return cover.getPath();
    }

    static Bitmap art(M_ui screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.albumart)).getDrawable()).getBitmap();
    }

    /** Every view of the given type in a view's tree, in layout order. */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Drags a screen's seek bar to the given second. */
    void seek(Activity screen, int seconds) {
        SeekBar bar = screen.findViewById(R.id.elapsed_seek);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, seconds, true);
        device.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
