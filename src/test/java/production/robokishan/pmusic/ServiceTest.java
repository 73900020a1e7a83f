/*
 * Tests Playbackservice through its foreground notification, its MediaPlayer error handling, and
 * the call-state and headset events it reacts to. device.settle() runs pending work and hands back
 * the running service, or null once the service has stopped. Notification buttons are tested by
 * inflating the big RemoteViews into real views and clicking them. The index of the current song
 * is read from the stored PREFERENCE_SONG_PLAYING value.
 */
package production.robokishan.pmusic;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTest {

    Notification notification() {
        return shadowOf(device.settle()).getLastForegroundNotification();
    }

    /** Taps a button of the notification's big view. */
    void tap(int button) throws Exception {
        // RemoteViews carry no live views, so they are applied into a fresh FrameLayout to get
        // views whose buttons can be clicked.
        View view = notification().bigContentView.apply(app, new FrameLayout(app));
        view.findViewById(button).performClick();
        device.settle();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        nowPlaying(0);
        View shown = notification().bigContentView.apply(app, new FrameLayout(app));
        assertTrue(texts(shown).contains("Blue Hour / Mila Reed"));
        // The notification channel is looked up by its id and must have low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class)
                .getNotificationChannel("P Music Player").getImportance());
        tap(R.id.image_nextButton);
        assertEquals(1, nowSong().getInt("PREFERENCE_SONG_PLAYING", -1));
        tap(R.id.image_previousAction);
        assertEquals(0, nowSong().getInt("PREFERENCE_SONG_PLAYING", -1));
        tap(R.id.image_toggleAction);
        assertFalse(playing());
        tap(R.id.image_toggleAction);
        assertTrue(playing());
        // Close must both pause playback and stop the service, which the null returned by the next
        // settle shows.
        tap(R.id.image_closeButton);
        assertFalse(playing());
        assertNull(device.settle());
        pass(1);
        // After a further second the main looper must have nothing scheduled, which it reports as
        // a zero time. A repeating progress or notification update left behind would fail this
        // check.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aSongThatFailsWhilePlayingIsRetriedButOneThatFailsToPrepareIsNot() {
        nowPlaying(0);
        Playbackservice service = device.settle();
        MediaPlayer player = ReflectionHelpers.getField(service, "media_player");
        // A server-died error while playing is expected to be recovered from, so the same player
        // ends up playing again.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        device.settle();
        assertTrue(player.isPlaying());
        service.playNext();
        // After playNext, a malformed-media error must stop playback rather than retry. The stored
        // index must then read 0 again, not the index of the song that failed.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        device.settle();
        assertFalse(player.isPlaying());
        assertEquals(0, nowSong().getInt("PREFERENCE_SONG_PLAYING", -1));
    }

    @Test
    public void aPhoneCallAndAnUnpluggedHeadsetPausePlayback() {
        nowPlaying(0);
        // A ringing call pauses playback, and Toggle_playback on the service resumes it before the
        // headset checks.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        device.settle();
        assertFalse(playing());
        device.settle().Toggle_playback();
        assertTrue(playing());
        // A plug event with state 1 must leave playback running, while state 0 (unplugged) pauses
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        device.settle();
        assertTrue(playing());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        device.settle();
        assertFalse(playing());
    }
}
