/*
 * Answers which Android API level the device runs, and sets a view's background from an asset
 * image decoded through BitmapLoader. setBackgroundAsset chooses setBackground on API 16 and up,
 * and the older setBackgroundDrawable below that.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;

public class SdkVersion {

    /**
     * 是否为Android 4.1(API 16)及以上
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * 是否为Android 2.3(API 9)及以上
     */
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 是否为Android 2.2(API 8)及以上
     */
    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * 按屏幕大小采样assets中的图片，设为控件背景
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundAsset(View v, String imagePath) throws IOException {
        Resources res = v.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The screen's full width and height in pixels are handed to
        // BitmapLoader.decodeSampledAsset as the target size. An IOException from reading the
        // asset passes on to the caller.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(res, BitmapLoader.decodeSampledAsset(
                res.getAssets(), imagePath, dm.widthPixels, dm.heightPixels));
        // setBackground exists only from API 16, so older devices take the deprecated call, which
        // is why the warning is suppressed.
        if (hasJellyBean()) {
            v.setBackground(bitmapDrawable);
        } else {
            v.setBackgroundDrawable(bitmapDrawable);
        }
    }
}
