/*
 * Represents one named drawable node with a position, size, scale and optional bitmap, turning the
 * bitmap into a bounded BitmapDrawable and using its full dotted name for lookup and equality.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableItem {
  @Nullable Bitmap bitmap;
  ItemAttributes attributes = new ItemAttributes();
  String name;
  PointF position;
  Point size;
  /**
   * Multiplies position and bitmap extent in createDrawable; ItemGroup.setScale sets it on a group
   * and its direct children.
   */
  Float scale = 1f;

  DrawableItem(String name, PointF position, Point size) {
    this.name = name;
    this.position = position;
    this.size = size;
  }

  @Nullable Drawable createDrawable(Resources res) {
    BitmapDrawable retval = null;

    if (bitmap != null) {
      retval = new BitmapDrawable(res, bitmap);

      // Bounds use the bitmap's own size rather than size, all scaled: position (10,20), a 100x50
      // bitmap and scale 2 give Rect(20,40,220,140).
      retval.setBounds(new Rect(
              (int) (position.x * scale), (int) (position.y * scale), (int) ((position.x + bitmap.getWidth()) * scale),
              (int) ((position.y + bitmap.getHeight()) * scale)));

      if (attributes.visibility != null) {
        retval.setVisible(attributes.visibility.visible, true);
      }

      if (attributes.opacity != null) {
        // Opacity 0.5 gives alpha 127, as the cast truncates 127.5.
        retval.setAlpha((int) (attributes.opacity * 255));
      }
    }

    return retval;
  }

  @Nullable DrawableItem findByName(String fullName) {
    return this.name.equals(fullName) ? this : null;
  }

  /**
   * Two items are equal when they share a class and full name, whatever their geometry.
   */
  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DrawableItem that = (DrawableItem) o;

    return this.name.equals(that.name);
  }

  @Override public int hashCode() {
    return name.hashCode();
  }

  @Override public String toString() {
    return name;
  }
}
