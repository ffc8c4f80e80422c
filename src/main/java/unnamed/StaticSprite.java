/*
 * Flattens an item group's children into one bitmap. It allocates an ARGB_8888 bitmap of the
 * group's size times scale, wraps it in a BitmapDrawable bounded by the scaled group rectangle,
 * and draws each child's own drawable onto it. Children are visited from last to first, so earlier
 * children end up painted over later ones. With no children the result is null.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ListIterator;

public class StaticSprite extends ItemGroup {

    StaticSprite(String name, PointF position, Point size) {
        super(name, position, size);
    }

    @Override
    @Nullable
    Drawable createDrawable(Resources res) {
        if (childCount() > 0) {
            // The int casts truncate: size (10, 10) at scale 1.5 gives a 15 by 15 bitmap. A zero
            // width or height makes createBitmap throw.
            Bitmap canvasBitmap = Bitmap.createBitmap((int) (size.x * scale), (int) (size.y * scale),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            BitmapDrawable spriteDrawable = new BitmapDrawable(res, canvasBitmap);
            spriteDrawable.setBounds(new Rect((int) (position.x * scale), (int) (position.y * scale),
                    (int) ((position.x + size.x) * scale),
                    (int) ((position.y + size.y) * scale)));

            // 倒序遍历子元素, drawn one over another into the sprite's bitmap
            for (ListIterator<DrawableItem> it = children.listIterator(children.size()); it.hasPrevious(); ) {
                DrawableItem item = it.previous();
                Drawable childDrawable = item.createDrawable(res);
                // Children whose createDrawable returns null are skipped and leave that area
                // transparent.
                if (childDrawable != null) {
                    childDrawable.draw(canvas);
                }
            }
            return spriteDrawable;
        }
        return null;
    }
}
