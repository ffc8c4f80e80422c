package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Callback through which a Question talks to the user interface.
 */
public interface QuestionCallback {
  void onStep();
  void onMarkPlaced(BoardPoint location, PointF offset);
  void onYesNoQuestion(String question);
  void onMessageWithNext(String message, @Nullable Question next, @Nullable Callback callback);
  void onOptions(ArrayList<String> options);
  void onResult(boolean answer);
  void onContinue();
}
