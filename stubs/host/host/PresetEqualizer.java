/*
 * Stand-in for the device's equalizer effect: Robolectric's ShadowEqualizer has no presets, so this
 * one answers a few named presets; the rest (bands, enabled state, the preset in use) is
 * Robolectric's. Registered for the start and the tests in robolectric.properties.
 */
package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class PresetEqualizer extends ShadowEqualizer {
    public static final String[] PRESETS = {"Normal", "Classical", "Dance", "Jazz", "Rock"};
    private static final int PARAM_GET_NUM_OF_PRESETS = 7;
    private static final int PARAM_GET_PRESET_NAME = 8;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int param = key.getInt(0);
        if (param == PARAM_GET_NUM_OF_PRESETS) {
            return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) PRESETS.length));
        }
        if (param == PARAM_GET_PRESET_NAME && key.capacity() >= 8) {
            return Optional.of(ByteBuffer.wrap((PRESETS[key.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
        }
        return super.getDefaultParameter(parameter);
    }
}
