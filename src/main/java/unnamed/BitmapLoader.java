/*
 * Decodes images from assets or resources with less memory by reading only the bounds first,
 * picking a power-of-two sample size with calculateInSampleSize, and then decoding for real.
 * loadScaledBitmap also resizes the sampled image to an exact scale. It leaves that target size in
 * the static scaledWidth and scaledHeight fields, which each call overwrites.
 */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Original size times scale from the most recent loadScaledBitmap call; each later call
     * overwrites it.
     */
    public static float scaledWidth;
    public static float scaledHeight;

    /**
     * 按比例缩放
     * @param filePath 要缩放的图片路径
     * @param scale 缩放比例
     * @return Bitmap实例, 注意图片Recycle问题
     */
    public static Bitmap loadScaledBitmap(Resources resources, String filePath, float scale) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes bounds only, which fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;

        try {
            InputStream is = resources.getAssets().open(filePath);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        scaledWidth = options.outWidth * scale;
        scaledHeight = options.outHeight * scale;

        // Sampling can only shrink by powers of two, and createScaledBitmap below reaches the
        // exact size. For example, 1000x800 at scale 0.5 gives a 500x400 target and sample 1,
        // because 400/1 is not above 400; the full image is then scaled down.
        options.inSampleSize = calculateInSampleSize(options, (int) scaledWidth, (int) scaledHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // The stream is reopened because the bounds pass consumed the first one.
        try {
            InputStream is = resources.getAssets().open(filePath);
            Bitmap sampledBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            bitmap = Bitmap.createScaledBitmap(sampledBitmap, (int) scaledWidth, (int) scaledHeight, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.w("", "FileNotFound");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same two-pass sampled decode as loadScaledBitmap, but without the exact final resize, and it
     * throws IOException instead of returning null.
     */
    public static Bitmap decodeSampledAsset(AssetManager assetManager, String path, int reqWidth, int reqHeight)
            throws IOException {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = assetManager.open(path);

        BitmapFactory.decodeStream(is, null, options);
        is.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        is = assetManager.open(path);
        bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        return bitmap;
    }

    /**
     * Decodes a whole asset image and closes its stream.
     */
    public static Bitmap decodeAsset(AssetManager assetManager, String path) throws IOException {
        InputStream is = assetManager.open(path);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }

    /**
     * 比例进行采样的解码. 在给的图片资源ID的时候, 使用此方法加载图片
     */
    public static Bitmap decodeSampledResource(Resources resources, int resourceId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass and the real decode both read by resource ID, so there are no streams to
        // reopen or close.
        BitmapFactory.decodeResource(resources, resourceId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources, resourceId, options);
    }

    /**
     * 计算按比例缩放之后的sampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth  = width / 2;

            // Doubling stops once either halved side, divided by the size, drops to the request,
            // so both sides of the sampled image stay at least as large as requested. For example,
            // 4000x3000 against 500x400 halves to 2000x1500; sizes 1 and 2 pass, then 1500/4=375
            // fails, giving 4 and a 1000x750 decode.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
