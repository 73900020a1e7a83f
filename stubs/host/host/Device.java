/*
 * Stand-in for the device's part in running the app: Robolectric records startService calls but
 * runs no service, so this hands each recorded start to one live Playbackservice (created on the
 * first, destroyed when it stops itself), and lets the main looper run what is due, as Android would.
 * Used only by the start and the tests.
 */
package host;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import production.robokishan.pmusic.Playbackservice;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    private ServiceController<Playbackservice> service;

    /**
     * Runs the started services and the main looper until nothing more is due.
     */
    public Playbackservice settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(Playbackservice.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service == null ? null : service.get();
    }

    /**
     * Lets time pass on the device, then settles.
     */
    public Playbackservice pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return settle();
    }
}
