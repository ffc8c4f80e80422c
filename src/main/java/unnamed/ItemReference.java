/*
 * Names an item by dotted path together with its attribute changes, plus optional sub-item and
 * alias strings.
 */
package unnamed;

public class ItemReference {
  public String path;
  @Nullable public String subItem;
  @Nullable public String alias;
  public ItemAttributes attributes;

  public ItemReference(String path, ItemAttributes attributes) {
    this.path = path;
    this.attributes = attributes;
  }

  /**
   * Takes the text before the first dot, so menu.bg.btn gives menu; null or empty paths give null.
   */
  @Nullable String getRootName() {
    return path == null || "".equals(path) ? null : path.split("\\.")[0];
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("path: ").append(path);

    if (subItem != null) {
      sb.append(", subItem: ").append(subItem);
    }

    if (alias != null) {
      sb.append(", alias: ").append(alias);
    }

    return sb.toString();
  }
}
