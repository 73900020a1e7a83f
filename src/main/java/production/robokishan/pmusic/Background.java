package production.robokishan.pmusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * What every screen applies from Settings: the colours in the "Color" preferences and the
 * background image, kept as one file in the app's private files.
 */
public class Background {
    private static final String IMAGE_FILE = "background";
    private final Context context;
    private final SharedPreferences colors;

    public Background(Context context) {
        this.context = context;
        colors = context.getSharedPreferences("Color", Context.MODE_PRIVATE);
    }

    private File imageFile() {
        return new File(context.getFilesDir(), IMAGE_FILE);
    }

    public boolean getExist() {
        return imageFile().exists();
    }

    public Drawable getImage() {
        return Drawable.createFromPath(imageFile().getPath());
    }

    public void clearBackground() {
        imageFile().delete();
    }

    public int getFontColor() {
        return colors.getInt("font_color", Color.WHITE);
    }

    /**
     * While the Settings box checkBox is set, the buttons take the font colour.
     */
    public int getButtonColor() {
        if (colors.getBoolean("checkBox", false)) {
            return getFontColor();
        }
        return colors.getInt("button_color", Color.BLACK);
    }
}
