/*
 * Adds an ordered child list to DrawableItem, with scale propagation, indexed access and
 * depth-first name search over the subtree.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

public class ItemGroup extends DrawableItem {
  ArrayList<DrawableItem> children = new ArrayList<DrawableItem>();

  ItemGroup(String name, PointF position, Point size) {
    super(name, position, size);
  }

  /**
   * Sets the field on direct children only; grandchildren keep their own scale.
   */
  public void setScale(Float scale) {
    this.scale = scale;

    for (DrawableItem child : children) {
      child.scale = scale;
    }
  }

  public Float getScale() {
    return scale;
  }

  int childCount() {
    return children.size();
  }

  void addChild(DrawableItem item, int position) {
    children.add(position, item);
  }

  DrawableItem getChild(int position) {
    // Indices at or past the end give null instead of throwing.
    return position >= this.childCount() ? null : children.get(position);
  }

  /**
   * Checks this group first, then each child in list order, returning the first match.
   */
  @Nullable
  @Override DrawableItem findByName(String fullName) {
    if (this.name.equals(fullName)) {
      return this;
    }

    for (DrawableItem child : children) {
      DrawableItem found = child.findByName(fullName);
      if (found != null) {
        return found;
      }
    }

    return null;
  }
}
