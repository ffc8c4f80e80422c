/*
 * Lists the cached resource kinds; the constant name names the storage directory and getExtension
 * gives the file suffix.
 */
package unnamed;

public enum ResourceType {
  Pnx("Pnx"), Snd("Snd");

  private final String label;

  ResourceType(String label) {
    this.label = label;
  }

  public String getExtension() {
    switch (this) {
      case Pnx:
        return "pnx";
      case Snd:
        return "mp3";
    }

    return null;
  }

  static ResourceType[] all() {
    return new ResourceType[]{Pnx, Snd};
  }
}
