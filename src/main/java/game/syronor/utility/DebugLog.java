/*
 * Writes at debug level through android.util.Log.d under the given tag.
 */
package game.syronor.utility;

/**
 * デバッグログ出力
 */
public class DebugLog {
    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
