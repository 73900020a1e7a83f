/*
 * Reads and writes a first-launch flag in the private "pmusic" preferences. isFirstTimeLaunch
 * reports true until setFirstTimeLaunch stores false.
 */
package production.robokishan.pmusic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's "pmusic" preferences file in private mode.
 */
public class PrefManager {
    private static final String PREF_NAME = "pmusic";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public void setFirstTimeLaunch(boolean isFirstTime) {
        // commit writes synchronously, so a check made right after sees the new flag.
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
