/*
 * Holds optional display changes for an item, filled one attribute at a time from name and value
 * strings. applyAttribute routes each known name to a parser that builds a fresh info object.
 * Several parsers throw RuntimeException on a wrong comma count, and duration parts are divided by
 * 10.
 */
package unnamed;

public final class ItemAttributes {
  @Nullable PositionInfo position;
  @Nullable public Boolean enabled;
  @Nullable String status;
  @Nullable FrameSetting animation;
  @Nullable VisibilityInfo visibility;
  @Nullable RotationInfo rotation;
  @Nullable Double opacity;
  @Nullable ScaleInfo scaling;
  public boolean modified = false;

  /**
   * Unknown names are ignored. Names that share a field replace each other: X then Y leaves a
   * position with only offsetY, ScaleCenter and Scale both replace scaling, and Origin and
   * Rotation both replace rotation.
   */
  public void applyAttribute(String attributeName, String attributeValue) {
    switch (attributeName) {
      case "V2":
        position = parsePosition(attributeValue);
        break;
      case "X":
        position = parseCoordinate(attributeValue, true);
        break;
      case "Y":
        position = parseCoordinate(attributeValue, false);
        break;
      case "ScaleCenter":
        scaling = parseScaleCenter(attributeValue);
        break;
      case "Scale":
        scaling = parseScale(attributeValue);
        break;
      case "Visible":
        visibility = parseVisible(attributeValue);
        break;
      case "Animation":
        animation = parseFrame(attributeValue, true);
        break;
      case "DisplayFrame":
        animation = parseFrame(attributeValue, false);
        break;
      case "Status":
        status = attributeValue;
        break;
      case "Rotation":
        rotation = parseRotation(attributeValue);
        break;
      case "Origin":
        rotation = parseOrigin(attributeValue);
        break;
    }
  }

  /**
   * Only the anchor offset is set; rotation, scale and mirrored stay null.
   */
  private RotationInfo parseOrigin(String attributeValue) {
    RotationInfo retval = new RotationInfo();

    retval.origin = AnchorPosition.fromLabel(attributeValue).offset();

    return retval;
  }

  /**
   * The value is degrees[,scale][,mirrored]: 90,15,1 stores about 1.5708 radians, scale 1.5 and
   * mirrored true. More than three parts throw.
   */
  private RotationInfo parseRotation(String attributeValue) {
    String[] res = attributeValue.split(",");

    if (res.length > 3) {
      throw new RuntimeException();
    }

    RotationInfo retval = new RotationInfo();

    retval.setRotationDegrees(Double.parseDouble(res[0]));

    if (res.length > 1) {
      retval.scale = Double.parseDouble(res[1]) / 10.0;
    }

    if (res.length > 2) {
      retval.mirrored = "1".equals(res[2]);
    }

    return retval;
  }

  /**
   * Animation sets looping to true only for the value 1; DisplayFrame parses an integer frame
   * index, e.g. 3.
   */
  private FrameSetting parseFrame(String attributeValue, boolean toggle) {
    FrameSetting retval = new FrameSetting();

    if (toggle) {
      retval.looping = "1".equals(attributeValue);
    }
    else {
      retval.frameIndex = Integer.parseInt(attributeValue);
    }

    return retval;
  }

  /**
   * One or two parts: the first sets visible only when it is 1, and a second part sets blend from
   * the FadeSpeed label.
   */
  private VisibilityInfo parseVisible(String attributeValue) {
    String[] res = attributeValue.split(",");

    if (res.length != 1 && res.length != 2) {
      throw new RuntimeException();
    }

    VisibilityInfo retval = new VisibilityInfo("1".equals(res[0]));

    if (res.length == 2) {
      retval.blend = FadeSpeed.fromLabel(res[1]).speed();
    }

    return retval;
  }

  /**
   * scale[,duration]: 2,5 gives scale 2.0 and duration 0.5, leaving the center null.
   */
  private ScaleInfo parseScale(String attributeValue) {
    ScaleInfo retval = new ScaleInfo();
    String[] res = attributeValue.split(",");

    if (res.length != 1 && res.length != 2) {
      throw new RuntimeException();
    }

    retval.scale = Double.parseDouble(res[0]);

    if (res.length == 2) {
      retval.duration = Double.parseDouble(res[1]) / 10.0;
    }

    return retval;
  }

  private ScaleInfo parseScaleCenter(String attributeValue) {
    ScaleInfo retval = new ScaleInfo();

    retval.center = AnchorPosition.fromLabel(attributeValue).offset();

    return retval;
  }

  /**
   * value[,duration][,enabled] for one axis: X with 30,5,1 gives offsetX 30, duration 0.5 and
   * enabled true, leaving offsetY null.
   */
  private PositionInfo parseCoordinate(String attributeValue, boolean xCoordinate) {
    String[] res = attributeValue.split(",");

    if (res.length <= 1 && res.length > 3) {
      throw new RuntimeException();
    }

    PositionInfo retval = new PositionInfo();

    if (xCoordinate) {
      retval.offsetX = Float.parseFloat(res[0]);
    }
    else {
      retval.offsetY = Float.parseFloat(res[0]);
    }

    if (res.length > 1) {
      retval.duration = Double.parseDouble(res[1]) / 10.0;
    }

    if (res.length > 2) {
      retval.enabled = "1".equals(res[2]);
    }

    return retval;
  }

  /**
   * x,y[,duration], parsed as doubles and narrowed to float: 10,20,5 gives offsets 10 and 20 and
   * duration 0.5.
   */
  private PositionInfo parsePosition(String attributeValue) {
    String[] pos = attributeValue.split(",");

    if (pos.length != 2 && pos.length != 3) {
      throw new RuntimeException();
    }

    double x = Double.parseDouble(pos[0]);
    double y = Double.parseDouble(pos[1]);
    PositionInfo retval = new PositionInfo();

    retval.offsetX = (float) x;
    retval.offsetY = (float) y;

    if (pos.length == 3) {
      retval.duration = Double.parseDouble(pos[2]) / 10.0;
    }

    return retval;
  }
}
