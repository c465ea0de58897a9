/*
 * Loads a bitmap from the app's assets.
 */
package game.syronor.kemcoad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * assets内の画像ファイルを読み込む。読めない場合はnull
     */
    public static Bitmap getBitmapFromAsset(Activity activity, String fileName) {
        // try-with-resources closes the stream on every path; a missing file gives IOException and
        // null, and BitmapFactory also returns null for data it cannot decode.
        try (InputStream is = activity.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }
}
