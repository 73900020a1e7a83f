package production.robokishan.pmusic.Cover;

import android.graphics.Bitmap;

/**
 * Scales album art to fit inside a view's bounds while keeping its proportions.
 */
public class CoverBitmap {

    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
