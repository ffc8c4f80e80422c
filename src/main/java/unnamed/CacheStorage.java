/*
 * Resolves file paths in app-specific external storage for one resource type and checks whether a
 * file exists there. The directory and suffix are static, so each successful construction sets
 * them for every instance.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheStorage {
  private static String directory;
  private static String suffix;

  public CacheStorage(Context context, ResourceType resourceType) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      File externalDir = context.getExternalFilesDir(resourceType.name());

      if (externalDir != null) {
        directory = externalDir.getPath();
        suffix = resourceType.getExtension();
      }
    }
  }

  String buildPath(String id) {
    return directory + File.separator + id + suffix;
  }

  boolean exists(String id) {
    return new File(buildPath(id)).exists();
  }
}
