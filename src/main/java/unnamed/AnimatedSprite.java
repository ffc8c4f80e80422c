/*
 * Builds a running AnimationDrawable from an item group's children, with one frame for each child
 * that has a bitmap. The animation's bounds are the group's rectangle multiplied by scale, while
 * each frame is placed at its child's own position and size. The animation is started before it is
 * returned; with no children the result is null.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AnimatedSprite extends ItemGroup {

    /**
     * 30 / 900.0 is about 0.0333 s; multiplied by 1000 and cast to int, this gives 33 ms per
     * frame.
     */
    double frameDelay = 30 / 900.0;// 30Hz frame rate, in seconds

    AnimatedSprite(String name, PointF position, Point size) {
        super(name, position, size);
    }

    private Drawable buildFrame(Resources res, DrawableItem item) {
        BitmapDrawable bmpDraw = new BitmapDrawable(res, item.bitmap);
        // Position is truncated to int and then size is added. For example, position (10.7, 4)
        // with size (20, 20) gives bounds (10, 4, 30, 24).
        bmpDraw.setBounds(new Rect((int) item.position.x, (int) item.position.y,
                (int) item.position.x + item.size.x, (int) item.position.y + item.size.y));
        return bmpDraw;
    }

    @Override
    @Nullable
    Drawable createDrawable(Resources res) {
        if (childCount() > 0) {
            AnimationDrawable spriteDrawable = new AnimationDrawable();
            spriteDrawable.setBounds(new Rect((int) (position.x * scale),
                    (int) (position.y * scale),
                    (int) ((position.x + size.x) * scale),
                    (int) ((position.y + size.y) * scale)));

            for (DrawableItem item : children) {
                // Children without a bitmap add no frame, so the animation can have no frames even
                // when childCount is positive.
                if (item.bitmap != null)
                    spriteDrawable.addFrame(buildFrame(res, item), (int) (frameDelay * 1000));// duration in ms
            }
            spriteDrawable.start();
            return spriteDrawable;
        }
        return null;
    }
}
