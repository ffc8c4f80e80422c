/*
 * Builds a tree of drawable items from the XML document inside a packed resource, read either from
 * a given stream or from the cached Pnx file for a key. parseDocument pulls parser events and
 * turns the first start tag into the root. parseChildren then walks nested Canvas, Status, Item
 * and Animat tags recursively, each through parseElement, which needs a Name, V2 and Size header
 * and then applies optional attributes. Full names are chained with dots from the key, and item
 * bitmaps are cut from the packed data by Offset byte ranges. A parse error is printed and leaves
 * rootItem as far as it got.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CanvasXmlParser {
  /**
   * Top of the parsed tree; stays null when the cached file is missing, the parse fails before the
   * root, or the first element lacks its header.
   */
  @Nullable DrawableItem rootItem;

  CanvasXmlParser(Context context, String key, InputStream stream) {
    PackedResource pnx = new PackedResource(context, stream, key);

    parseDocument(pnx, key);
  }

  /**
   * Reads the document for key from the Pnx cache directory; when no such file exists nothing is
   * parsed and rootItem stays null.
   */
  CanvasXmlParser(Context context, String key) {
    final CacheStorage cache = new CacheStorage(context, ResourceType.Pnx);

    if (cache.exists(key)) {
      try {
        FileInputStream stream = new FileInputStream(cache.buildPath(key));
        PackedResource pnx = new PackedResource(context, stream, key);

        parseDocument(pnx, key);
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  private void parseDocument(PackedResource pnx, String key) {
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

      factory.setNamespaceAware(true);

      XmlPullParser xpp = factory.newPullParser();

      xpp.setInput(new StringReader(pnx.text));

      int eventType = xpp.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          ElementType rootType;

          // Only a root tag named Item becomes an item with its bitmap, named key plus a dot and
          // its Name, so Name btn under key menu gives menu.btn; any other root tag becomes a
          // canvas named by the key alone, e.g. menu.
          if (xpp.getName().equals("Item")) {
            rootType = ElementType.Item;
          }
          else {
            rootType = ElementType.RootCanvas;
          }

          rootItem = parseElement(xpp, key, rootType, rootType == ElementType.Item ? pnx : null);

          if (rootItem != null) {
            parseChildren(xpp, rootItem, pnx);
          }
        }

        eventType = xpp.next();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseChildren(XmlPullParser xpp, DrawableItem parent, PackedResource pnx)
          throws IOException, XmlPullParserException {
    // Called on the parent's start tag; reads on to the parent's closing tag, so later siblings
    // come back to the call of their own parent.
    int depth = xpp.getDepth();
    int eventType = xpp.next();

    while (eventType != XmlPullParser.END_DOCUMENT
        && !(eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth)) {
      if (eventType == XmlPullParser.START_TAG) {
        DrawableItem child = null;
        // Each child's full name is built on its parent's, so Name bg under menu becomes menu.bg
        // and an Item btn inside it becomes menu.bg.btn.
        String prefix = parent.name;

        // Canvas and Status tags both become canvases and, like Animat, are accepted only under a
        // StaticSprite parent; Item needs an ItemGroup parent and is the only child kind given
        // bitmap data. Tags of other names, or under another parent, make no child.
        switch (xpp.getName()) {
          case "Canvas":
          case "Status":
            if (parent instanceof StaticSprite) {
              child =
                  parseElement(xpp, prefix, ElementType.Canvas, null);
            }
            break;
          case "Item":
            if (parent instanceof ItemGroup) {
              child = parseElement(xpp, prefix, ElementType.Item, pnx);
            }
            break;
          case "Animat":
            if (parent instanceof StaticSprite) {
              child = parseElement(xpp, prefix, ElementType.Animat, null);
            }
            break;
        }

        // Children are inserted at index 0, so the list ends in reverse document order. A tag that
        // yields no child is not recursed into, so its nested tags reach this same loop and are
        // tested against the current parent.
        if (child != null) {
          ((ItemGroup) parent).children.add(0, child);

          parseChildren(xpp, child, pnx);
        }
      }

      eventType = xpp.next();
    }
  }

  @Nullable private DrawableItem parseElement(
      XmlPullParser xpp, String prefix, ElementType elementType, @Nullable PackedResource pnx) {
    // Returns null when the tag lacks any of Name, V2 or Size; the root canvas keeps the prefix as
    // its whole name, while every other kind appends its own Name after a dot.
    DrawableItem element = null;
    ItemHeader header = parseItemHeader(xpp);

    if (header != null) {
      switch (elementType) {
        case RootCanvas:
          element = new StaticSprite(prefix, header.position, header.size);
          break;
        case Item:
          element =
              new DrawableItem(prefix + "." + header.name, header.position, header.size);
          break;
        case Canvas:
          element = new StaticSprite(prefix + "." + header.name, header.position, header.size);
          break;
        case Animat:
          element =
              new AnimatedSprite(prefix + "." + header.name, header.position, header.size);
          break;
      }

      parseAttributes(xpp, element, pnx);
    }

    return element;
  }

  /**
   * Origin and ScaleCenter always yield objects, falling back to the top-left anchor, while
   * opacity and visibility stay null when absent; FrameTime is read only for animated sprites and
   * kept only when present.
   */
  private void parseAttributes(XmlPullParser xpp, DrawableItem item, @Nullable PackedResource pnx) {
    item.attributes.rotation = parseOrigin(xpp);

    if (item instanceof AnimatedSprite) {
      Double frameTime = getDoubleAttribute("FrameTime", xpp);

      if (frameTime != null) {
        ((AnimatedSprite) item).frameDelay = frameTime;
      }
    }

    item.attributes.opacity = getDoubleAttribute("Opcity", xpp);
    item.attributes.scaling = parseScaleCenter(xpp);
    item.attributes.visibility = parseVisible(xpp);

    // Only items get image data: Offset holds start:length, so 1024:2048 reads 2048 bytes starting
    // at absolute file offset 1024.
    if (pnx != null) {
      item.bitmap = pnx.decodeBitmap(this.getOffsetAttribute(xpp));
    }
  }

  @Nullable private ScaleInfo parseScaleCenter(XmlPullParser xpp) {
    ScaleInfo retval = new ScaleInfo();
    AnchorPosition origin = this.getAnchorAttribute("ScaleCenter", xpp);

    if (origin != null) {
      retval.center = origin.offset();
    }
    else {
      retval.center = AnchorPosition.TopLeft.offset();
    }

    return retval;
  }

  /**
   * Accepts TRUE, T or 1 in any letter case as visible, so t is visible and yes is not; a missing
   * attribute gives null.
   */
  @Nullable private VisibilityInfo parseVisible(XmlPullParser xpp) {
    String temp = getAttribute("Visible", xpp);

    return temp != null ? new VisibilityInfo(Arrays.asList(new String[]{"TRUE", "T", "1"})
        .contains(temp.toUpperCase())) : null;
  }

  @Nullable private RotationInfo parseOrigin(XmlPullParser xpp) {
    RotationInfo retval = new RotationInfo();
    AnchorPosition origin = this.getAnchorAttribute("Origin", xpp);

    if (origin != null) {
      retval.origin = origin.offset();
    }
    else {
      retval.origin = AnchorPosition.TopLeft.offset();
    }

    return retval;
  }

  /**
   * All three header attributes must be present; otherwise null makes the caller skip the element.
   */
  private ItemHeader parseItemHeader(XmlPullParser xpp) {
    String name = getAttribute("Name", xpp);
    PointF position = getPointFAttribute("V2", xpp);
    Point size = getPointAttribute("Size", xpp);

    if ((name != null) && (position != null) && (size != null)) {
      return new ItemHeader(name, position, size);
    }
    else {
      return null;
    }
  }

  /**
   * Attributes are looked up in the namespace of the current element, which the namespace-aware
   * factory reports.
   */
  @Nullable private String getAttribute(String key, XmlPullParser parser) {
    return parser.getAttributeValue(parser.getNamespace(), key);
  }

  @Nullable private Double getDoubleAttribute(String key, XmlPullParser parser) {
    String temp = parser.getAttributeValue(parser.getNamespace(), key);

    return temp != null ? Double.parseDouble(temp) : null;
  }

  @Nullable private PointF getPointFAttribute(String key, XmlPullParser parser) {
    String temp = parser.getAttributeValue(parser.getNamespace(), key);

    return temp != null ? this.parsePointF(temp) : null;
  }

  @Nullable private Point getPointAttribute(String key, XmlPullParser parser) {
    String temp = parser.getAttributeValue(parser.getNamespace(), key);

    return temp != null ? this.parsePoint(temp) : null;
  }

  @Nullable private AnchorPosition getAnchorAttribute(String key, XmlPullParser parser) {
    String temp = parser.getAttributeValue(parser.getNamespace(), key);

    return temp != null ? AnchorPosition.fromLabel(temp) : null;
  }

  @Nullable private long[] getOffsetAttribute(XmlPullParser parser) {
    String temp = parser.getAttributeValue(parser.getNamespace(), "Offset");

    return temp != null ? parseByteRange(temp) : null;
  }

  /**
   * Splits x,y on a comma, e.g. 12.5,30 gives (12.5, 30); parts past the second are ignored, and
   * fewer than two throw, ending the whole parse in parseDocument's catch.
   */
  private PointF parsePointF(String text) {
    String[] v2 = text.split(",");
    float v2_x = Float.parseFloat(v2[0]);
    float v2_y = Float.parseFloat(v2[1]);

    return new PointF(v2_x, v2_y);
  }

  /**
   * Same split as parsePointF with integer parts, used for Size, e.g. 100,40.
   */
  private Point parsePoint(String text) {
    String[] v2 = text.split(",");
    int v2_x = Integer.parseInt(v2[0]);
    int v2_y = Integer.parseInt(v2[1]);

    return new Point(v2_x, v2_y);
  }

  /**
   * Expects exactly two colon-separated numbers: 1024:2048 gives {1024, 2048}, anything else gives
   * null.
   */
  private long[] parseByteRange(String text) {
      String[] temp = text.split(":");

      return temp.length == 2 ? new long[]{Long.parseLong(temp[0]), Long.parseLong(temp[1])} : null;
  }

  enum ElementType {
    RootCanvas, Item, Animat, Canvas
  }

  /**
   * Carries the three mandatory attributes from parseItemHeader to parseElement.
   */
  static final class ItemHeader {
    private final String name;
    private final PointF position;
    private final Point size;

    public ItemHeader(String name, PointF position, Point size) {
      this.name = name;
      this.position = position;
      this.size = size;
    }
  }
}
