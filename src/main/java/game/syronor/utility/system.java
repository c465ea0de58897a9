/*
 * Returns the first locale of the activity's current configuration.
 */
package game.syronor.utility;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class system {
    /**
     * 端末に設定されている言語（Activityの設定の先頭のロケール）
     */
    public static Locale getSystemLocal(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // From API 24 the configuration holds a locale list; older versions have only the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }
}
