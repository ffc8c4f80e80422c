package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Loads images of a fixed size by key: the encoder writes the key's image, which is decoded once
 * into a memory cache and set on the view from the main thread. Encoding runs on AsyncTask's serial
 * executor, one image at a time, since an encoder may share one renderer between keys.
 */
public class ImageLoader {

	public interface Encoder {
		boolean writeThumbnail(String key, OutputStream output);
	}

	private final int width, height;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
	private Encoder encoder;

	public ImageLoader(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Shows the cached image at once; otherwise clears the view until the image is made. */
	public void load(final String key, final ImageView view) {
		Bitmap cached = cache.get(key);
		// A recycled row keeps the last key asked for, so a late image for an old key is dropped.
		view.setTag(key);
		view.setImageBitmap(cached);
		if (cached != null) return;
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// An earlier queued task for the same key may already have made the image.
				Bitmap bitmap = cache.get(key);
				if (bitmap == null) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					if (encoder.writeThumbnail(key, output)) {
						bitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.size());
					}
					// Nothing is cached when writing or decoding fails, so the view stays empty
					// and a later load tries again.
					if (bitmap == null) return;
					cache.put(key, bitmap);
				}
				final Bitmap image = bitmap;
				// Views are only touched on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(view.getTag())) view.setImageBitmap(image);
					}
				});
			}
		});
	}
}
