/*
 * Reads a packed file whose first four bytes must match MAGIC_NUMBER, followed by a big-endian
 * length and that many bytes of XML text. The constructor decodes the XML into text, then copies
 * the rest of the same stream into a disk LRU cache entry for the hashed key and keeps an open
 * descriptor on it. decodeBitmap later seeks in that cached entry to cut out image bytes by
 * absolute file offset. initCache must run before openDescriptor, which waits on lock until
 * loading is cleared; when the magic differs nothing past it is read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackedResource {

  private static final int NONE = 0;
  private static final String SOURCE_DIR = "source";
  private static final int BUFFER_SIZE = 8 * 1024; // 8k buffer
  private static final int MAX_CACHE_BYTES = 20 * 1024 * 1024; // 20mb disk cache

  private static final int MAGIC_NUMBER = 0x4757545C;

  /**
   * Null when the disk lacks room or opening fails; then no entry is written and descriptor stays
   * null.
   */
  private DiskLruCache diskCache;
  /**
   * Cleared by initCache under lock; openDescriptor waits while it is true.
   */
  private boolean loading = true;
  private File cacheDir;
  private final Object lock = new Object();
  @Nullable public String text;
  /**
   * Descriptor of the cached entry's stream, which openDescriptor leaves unclosed so decodeBitmap
   * can read through it.
   */
  @Nullable private FileDescriptor descriptor;
  /**
   * Length of the XML block, needed to turn absolute file offsets into positions within the cached
   * remainder.
   */
  private int dataLength;

  PackedResource(Context context, InputStream is, String key) {
    try {
      if (hasMagic(is)) {
        // Reading the length and then the XML leaves the stream at the image data, which
        // openDescriptor copies into the cache.
        dataLength = readLength(is);

        byte[] xml = readBytes(is, dataLength);

        text = new String(xml, "UTF-16LE"); // the XML document is stored as UTF-16LE
        cacheDir = DiskUtils.getCacheDir(context, SOURCE_DIR);

        initCache();

        descriptor = openDescriptor(key, is);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  boolean hasMagic(InputStream is) throws IOException {
    byte[] header = new byte[4];

    //noinspection ResultOfMethodCallIgnored
    is.read(header);

    int magic = bytesToInt(header);

    return magic == MAGIC_NUMBER;
  }

  int readLength(InputStream is) throws IOException {
    byte[] length = new byte[4];

    //noinspection ResultOfMethodCallIgnored
    is.read(length);

    return bytesToInt(length);
  }

  // big-endian
  private int bytesToInt(byte[] bytes) {
    // Shifts each byte into place, first byte highest, so {0,0,1,2} gives 258; masking with 0xFF
    // stops negative bytes from sign-extending.
    int num = 0;

    for (int i = 0; i != 4; i++) {
      num += (bytes[i] & 0xFF) << (8 * (3 - i));
    }

    return num;
  }

  Bitmap decodeBitmap(long offset, long size) {
    if ((descriptor != null) && descriptor.valid()) {
      FileInputStream is = new FileInputStream(descriptor);

      // With offset 5000 and dataLength 1000 the channel moves to 3992. A failed read is printed
      // and gives null, as does a missing or invalid descriptor.
      try {
        // The offset counts from the start of the file, so the 8 header bytes and the XML length
        // are subtracted to find the image in the cached data.
        is.getChannel().position(offset - 8 - dataLength);
        byte[] bytes = readBytes(is, size);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  Bitmap decodeBitmap(long[] slice) {
    // slice is the start and length pair parsed from the Offset attribute.
    return decodeBitmap(slice[0], slice[1]);
  }

  private static byte[] readBytes(InputStream is, long length) throws IOException {
    // Lengths outside 0 to Integer.MAX_VALUE are refused because the result is a single byte
    // array.
    if (length < 0 || length > Integer.MAX_VALUE) {
      throw new IOException("Invalid length: " + length);
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(length, BUFFER_SIZE));
    byte[] buffer = new byte[BUFFER_SIZE];
    long remaining = length;

    // Reads in chunks of at most 8 KB until length bytes arrive; an early end of stream throws
    // EOFException instead of returning a short array.
    while (remaining > 0) {
      int n = is.read(buffer, 0, (int) Math.min(remaining, buffer.length));

      if (n == -1) {
        throw new EOFException();
      }

      out.write(buffer, 0, n);
      remaining -= n;
    }

    return out.toByteArray();
  }

  /**
   * Creates the cache directory if needed, then opens the cache under lock; loading is cleared
   * even when opening fails or is skipped, so openDescriptor does not wait on a cache that never
   * opens.
   */
  private void initCache() {
    // Make sure the main cache directory exists
    if (!cacheDir.exists()) {
      //noinspection ResultOfMethodCallIgnored
      cacheDir.mkdirs();
    }

    // initial population and initialization
    synchronized (lock) {
      // The cache is opened only when the disk has room for it; otherwise diskCache stays null and
      // no descriptor is opened.
      if (cacheDir.getUsableSpace() > MAX_CACHE_BYTES) {
        try {
          // Opens with app version 1 and one value per entry, capped at MAX_CACHE_BYTES.
          diskCache = DiskLruCache.open(cacheDir, 1, 1, MAX_CACHE_BYTES);
        }
        catch (IOException e) {
          diskCache = null;
        }
      }

      loading = false;
      lock.notifyAll();
    }
  }

  private FileDescriptor openDescriptor(String key, InputStream is) {
    FileInputStream fis = null;
    FileDescriptor fd = null;
    // The raw key is hashed through DiskUtils.hashKey before being used as a cache key.
    String diskCacheKey = DiskUtils.hashKey(key);

    synchronized (lock) {
      // wait until the cache has been initialized
      while (loading) {
        try {
          lock.wait();
        }
        catch (InterruptedException ignored) {
        }
      }

      // A hit reuses the stored entry and leaves the stream's remainder unread; a miss writes the
      // remainder once under the hashed key.
      if (diskCache != null) {
        DiskLruCache.Snapshot snapshot;

        try {
          snapshot = diskCache.get(diskCacheKey);

          // Cache MISS - copy the rest of the stream into the cache
          if (snapshot == null) {
            // Add to cache
            DiskLruCache.Editor editor = diskCache.edit(diskCacheKey);

            if (editor != null) {
              OutputStream os = editor.newOutputStream(NONE);
              // Only a complete copy is committed; a failed copy aborts, so the second get finds
              // no new entry and fd stays null.
              boolean copied = copyStream(is, os);
              os.close();

              if (copied) {
                editor.commit();
              }
              else {
                editor.abort();
              }
            }

            snapshot = diskCache.get(diskCacheKey);
          }

          if (snapshot != null) {
            // open the cached entry
            fis = (FileInputStream) snapshot.getInputStream(0);
            fd = fis.getFD();
          }
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        catch (IllegalStateException e) {
        }
        finally {
          // Closes the stream only when no descriptor was taken from it.
          if ((fd == null) && (fis != null)) {
            try {
              fis.close();
            }
            catch (IOException e) {
              /*suppress*/
            }
          }
        }
      }
    }

    synchronized (lock) {
      if (diskCache != null) {
        try {
          // Flushing writes pending cache journal operations to disk so the new entry is recorded.
          diskCache.flush();
        }
        catch (IOException ige) {
          /*suppress*/
        }
      }
    }

    if (fd == null) {
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException ige) {
          /*suppress*/
        }
      }

      fd = null;
    }

    return fd;
  }

  /**
   * Copies until end of stream in 4 KB blocks, with NONE as the write offset; returns false on any
   * IOException so the caller aborts the edit.
   */
  private boolean copyStream(InputStream is, OutputStream os) {
    try {
      byte[] buffer = new byte[4096];

      for (int b; (b = is.read(buffer)) != -1; ) {
        os.write(buffer, NONE, b);
      }
    }
    catch (IOException e) {
      return false;
    }

    return true;
  }
}
