package unnamed;

/**
 * A follow-up step a Question hands over with a message, run once the message has been shown.
 */
public interface Callback {
  /**
   * Takes and returns nothing, so any state it needs must be captured beforehand.
   */
  void run();
}
