/*
 * Loads one level's problem texts once, then moves through them with a 1-based cursor, parsing
 * each text into a Question and attaching the shared callback. Pass checks read the stored
 * right-answer count and compare it with a threshold derived from the problem count. updateRating
 * turns the right-answer ratio into a BoardState, opens the next level when needed, and saves the
 * rating only if it is higher. Feedback views pair a random face animation with a random word
 * image and its text, all taken from assets and scaled to the display. Static helpers build the
 * end-of-level pass or fail picture.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydador.go.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class FeedbackHelper {
	/**
	 * Level whose problems are shown here and whose stored state updateRating reads and raises.
	 */
	public LevelId problemSet;
	
	/**
	 * Minimum number of right answers needed to pass, fixed in the constructor from PASS_LOW_RATIO
	 * and the problem count.
	 */
	int passThreshold;
	
	/**
	 * Null until a problem loads, and cleared again whenever a text fails to parse.
	 */
	@Nullable
	public Question currentProblem;

	@SuppressWarnings("FieldCanBeLocal")
	private Context context;

	private ArrayList<String> problemTexts;
	/**
	 * 1-based position of the loaded problem, and 0 until the first successful load.
	 */
	private int currentIndex;

	/**
	 * Rating bounds for the right-answer ratio. PASS_LOW_RATIO is not final and is read in the
	 * constructor, so changing it only affects helpers built afterwards.
	 */
	static double PASS_LOW_RATIO = 0.6, PASS_MIDDLE_RATIO = 0.8;
	/**
	 * Frame count of the pass sequence. getPassImage also uses it as the file number of the still
	 * pass picture.
	 */
	static final int PASS_FRAME_COUNT = 38;
	final QuestionCallback callback;
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public int getProblemCount() {
		return problemTexts.size();
	}
	
	public boolean isFirst() {
		return currentIndex == 1;
	}

	public boolean isLast() {
		return currentIndex == problemTexts.size();
	}

	public boolean hasPrevious() {
		return !isFirst();
	}

	public boolean hasNext() {
		return !isLast();
	}

	@Nullable
	public Question loadProblem(int index) {
		// Any index outside 1..size returns null and leaves both currentIndex and currentProblem
		// as they were.
		if (index < 1 || index > problemTexts.size()) {
			return null;
		}

		// The list is 0-based while indexes are 1-based, so problem 1 is element 0.
		BaseGame game = SgfParser.parseGame(problemTexts.get(index - 1));

		if (game != null) {
			// The cursor moves only when parsing succeeds. If parsing fails, currentProblem is
			// cleared but the index stays where it was.
			currentIndex = index;
			((GameRecord)game).updateMoveNumberDisplay();
			// Question.create can yield null, so the callback is attached only to a real problem.
			currentProblem = Question.create((GameRecord)game);
			if (currentProblem != null) {
				currentProblem.callback = callback;
			}
		} else {
			currentProblem = null;
		}

		return currentProblem;
	}

	@Nullable
	public Question loadPrevious() {
		// From problem 1 this asks for index 0, gets null, and leaves the cursor unchanged.
		return loadProblem(currentIndex - 1);
	}

	@Nullable
	public Question loadNext() {
		return loadProblem(currentIndex + 1);
	}

	@Nullable
	public Question loadFirst() {
		return loadProblem(1);
	}

	@Nullable
	public Question loadLast() {
		// With an empty list this becomes loadProblem(0) and returns null.
		return loadProblem(problemTexts.size());
	}
	
	public boolean isPassed() {
		// Progress is read fresh from the store on every call, so answers saved elsewhere are
		// counted immediately.
		int rightCount = ProgressStore.load(context).countRight(problemSet);
		return rightCount >= passThreshold;
	}

	public FeedbackHelper(Context context, LevelId problemSet, QuestionCallback callback) {
		this.context = context;
		this.problemSet = problemSet;
		this.callback = callback;
		this.problemTexts = problemSet.loadProblemTexts(context);
		this.currentIndex = 0;
		// Rounds up so a fractional requirement still needs a whole answer. For example, 10
		// problems need ceil(6.0) = 6 right answers, and 7 problems need ceil(4.2) = 5.
		this.passThreshold = (int) Math.ceil(problemTexts.size() * PASS_LOW_RATIO);
	}

	/**
	 * Returns true only when a higher rating was stored. It returns false when the level is not
	 * passed or the new rating is not better.
	 */
	public boolean updateRating() {
		if (isPassed()) {
			// Example: 8 right out of 10 gives 0.8, which is PassMiddle. 10 out of 10 gives
			// PassHigh, and 6 out of 10 gives PassLow.
			double correctness = (double)ProgressStore.load(context).countRight(problemSet)
				/ getProblemCount();
			BoardState rating;

			if (correctness >= 1) {
				rating = BoardState.PassHigh;
			} else if (correctness >= PASS_MIDDLE_RATIO) {
				rating = BoardState.PassMiddle;
			} else if (correctness >= PASS_LOW_RATIO) {
				rating = BoardState.PassLow;
			} else {
				rating = BoardState.Open;
			}

			// BoardState values are compared by declaration order. The next level is opened only
			// when this rating is above Open and the next level's state is still before Open.
			LevelId next = problemSet.next();
			if (next != null && rating.compareTo(BoardState.Open) > 0
			    && next.getState(context).compareTo(BoardState.Open) < 0) {
				next.setState(context, BoardState.Open);// 解锁隐藏的下一关
			}

			// The stored rating can only go up, so a weaker repeat run leaves the earlier result
			// in place.
			if (rating.compareTo(problemSet.getState(context)) > 0) {
				problemSet.setState(context, rating);// 提交评价结果
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * The same random key selects both the text and the image file, so the message and its picture
	 * always match.
	 */
	private Map.Entry<Drawable, String> randomRightFeedback() {
		SparseArray<String> feedbacks = new SparseArray<>(13);
		feedbacks.put(1, "宝贝，你成功了！");
		feedbacks.put(2, "宝贝，你答对了！");
		feedbacks.put(3, "乖乖，好棒啊！");
		feedbacks.put(4, "好厉害啊！");
		feedbacks.put(5, "呼啦啦，成功了！");
		feedbacks.put(6, "你真是答题超人奥！");
		feedbacks.put(7, "哦类类，成功了！");
		feedbacks.put(8, "完全正确！");
		feedbacks.put(9, "\u563b\u5530\u5530\uff0c\u563b\u5530\u5530\uff0c\u6210\u529f\u4e86\uff01");
		feedbacks.put(10, "小小的成功了一下！");
		feedbacks.put(11, "一百分！");
		feedbacks.put(12, "真聪明哦！");
		feedbacks.put(13, "祝贺你，成功了！");
		
		// nextInt(13) + 1 gives 1..13, which matches the keys put above. The keys must stay
		// contiguous from 1, or get() returns null.
		int which = new Random().nextInt(feedbacks.size()) + 1;
		String string = feedbacks.get(which);
		Drawable image = createFeedbackImage(true, which);
		
		return new AbstractMap.SimpleEntry<Drawable, String>(image, string);
	}
	
	private Map.Entry<Drawable, String> randomWrongFeedback() {
		SparseArray<String> feedbacks = new SparseArray<>(10);
		feedbacks.put(1, "\u5509\uff0c\u771f\u8d25\u4e86\uff01");
		feedbacks.put(2, "宝贝，你答错了！");
		feedbacks.put(3, "不及格！");
		feedbacks.put(4, "不能再这样了！");
		feedbacks.put(5, "惨败，惨败！");
		feedbacks.put(6, "你失败了！");
		feedbacks.put(7, "你做错了，嘘~~  一般人我不告诉他。");
		feedbacks.put(8, "完全搞错了！");
		feedbacks.put(9, "真的要努力了！！");
		feedbacks.put(10, "嗯，仔细想想再来一次吧！");
		
		// Gives 1..10 for the ten keys above. The same number names the image in WrongString.
		int which = new Random().nextInt(feedbacks.size()) + 1;
		String string = feedbacks.get(which);
		Drawable image = createFeedbackImage(false, which);
		
		return new AbstractMap.SimpleEntry<Drawable, String>(image, string);
	}
	
	
	/**
	 * Builds a path such as ProblemEmotion/RightString/4.png. The scale is the shorter screen side
	 * over 1536, so a 1080x1920 display gives about 0.70.
	 */
	private Drawable createFeedbackImage(boolean isRight, int which) {
		String asset = isRight ? "RightString/" + which + ".png"
			: "WrongString/" + which + ".png";
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels, height = metrics.heightPixels;
		float scale = (float) Math.min(width, height) / 1536;
		String path = "ProblemEmotion/" + asset;
		
		return new ResourceDrawable(context.getResources(), 
			BitmapLoader.loadScaledBitmap(context.getResources(), path, scale));
	}
	
	private Map.Entry<Drawable, String> pickFeedback(boolean isRight) {
		if (isRight) {
			return randomRightFeedback();
		} else {
			return  randomWrongFeedback();
		}
	}
	
	private AnimationDrawable getAnimation(boolean isRight) {
		return buildAnimation(isRight);
	}
	
	/**
	 * Picks variant 1..7 for a right answer or 1..8 for a wrong one. It loads frames 1.png onward
	 * from that variant's folder and loops them at 300 ms each.
	 */
	private AnimationDrawable buildAnimation(boolean isRight) {
		final int DELAY = 300;// 帧延迟
		
		String which = isRight ? "Right" : "Wrong";
		int variant;
		
		if (isRight) {
			variant = new Random().nextInt(7) + 1;
		} else {
			variant = new Random().nextInt(8) + 1;
		}
		
		String dir = "ProblemEmotion/" + which + "/" + variant;
		AnimationDrawable drawable = new AnimationDrawable();
		drawable.setOneShot(false);
		
		int frameCount;
		// && binds tighter than ||, so right variant 3 and wrong variant 1 get two frames and
		// every other variant gets three.
		if (isRight && variant == 3 || !isRight && variant == 1) {
			frameCount = 2;
		} else {
			frameCount = 3;
		}
		
		for (int i = 1; i <= frameCount; ++i) {
			try {
				Drawable frame = new ResourceDrawable(context.getResources(),
					BitmapLoader.decodeAsset(context.getAssets(), dir + '/' + i + ".png"));
				drawable.addFrame(frame, DELAY);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		
		return drawable;
	}
	
	/**
	 * Returns the inflated view paired with the text chosen for its word image, so the caller can
	 * show or speak the same message.
	 */
	public Map.Entry<View, String> createFeedbackView(boolean isRight, ViewGroup parent) {
		View layout = LayoutInflater.from(this.context)
			.inflate(R.layout.emotion_layout, parent, false);
		ImageView faceImage = (ImageView) layout.findViewById(R.id.faceAnimation);
		ImageView wordImage = (ImageView) layout.findViewById(R.id.wordAnimation);
		
		AnimationDrawable faceFrame = getAnimation(isRight);
		Map.Entry<Drawable, String> word = pickFeedback(isRight);
		
		// Stopping before starting makes the animation run from its first frame.
		faceFrame.stop();
		faceFrame.start();
		
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		// Only the face is scaled here, by screen width over 1536 (1080 px gives about 0.70). The
		// word image was already scaled when it was loaded, so its intrinsic size is used as is.
		float scale = (float) metrics.widthPixels / 1536;
		int faceWidth = (int) (faceFrame.getIntrinsicWidth() * scale);
		int faceHeight = (int) (faceFrame.getIntrinsicHeight() * scale);
		int wordWidth = word.getKey().getIntrinsicWidth();
		int wordHeight = word.getKey().getIntrinsicHeight();
		
		faceImage.setImageDrawable(faceFrame);
		faceImage.getLayoutParams().width = faceWidth;
		faceImage.getLayoutParams().height = faceHeight;
		wordImage.setImageDrawable(word.getKey());
		wordImage.getLayoutParams().width = wordWidth;
		wordImage.getLayoutParams().height = wordHeight;
		
		// The container is as wide as face plus word, capped at the screen width, and as tall as
		// the taller of the two images.
		int width = Math.min(faceWidth + wordWidth, metrics.widthPixels);
		int height = Math.max(wordHeight, faceHeight);
		layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		
		return new AbstractMap.SimpleEntry<View, String>(layout, word.getValue());
	}
	
	
	public static Drawable getResultImage(Context context, boolean passed) {
		return passed ? getPassImage(context) : getFailImage(context);
	}
	
	/**
	 * The first decode only reads the image bounds into opt, and then the image is loaded at a
	 * scale that makes it 4/5 of the screen width. For example, a 1080 px screen and a 600 px
	 * image give 864 / 600 = 1.44.
	 */
	private static Drawable getFailImage(Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		
		try {
			InputStream stream = context.getAssets().open("Problem/Fail.png");
			BitmapFactory.decodeStream(stream, null, opt);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		float failScale = (float) maxWidth * 4 / 5 / opt.outWidth;
		Bitmap failBitmap = BitmapLoader.loadScaledBitmap(context.getResources(), 
			"Problem/Fail.png", failScale);
		return new ResourceDrawable(context.getResources(), failBitmap);
	}
	
	/**
	 * Shows the last frame of the pass sequence, taken from the 2x set when the screen is wider
	 * than 1000 px. It is sampled toward a square of 4/5 the screen width. Returns null if the
	 * asset cannot be read.
	 */
	private static Drawable getPassImage(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Drawable drawable = null;
		String string;
		
		if (dm.widthPixels > 1000) {
			string = "Problem/Pass/2x/" + PASS_FRAME_COUNT + "_2x.png";
		} else {
			string = "Problem/Pass/1x/" + PASS_FRAME_COUNT + ".png";
		}
		
		try {
			drawable = new ResourceDrawable(context.getResources(), 
				BitmapLoader.decodeSampledAsset(context.getAssets(), string, 
					dm.widthPixels * 4 / 5, dm.widthPixels * 4 / 5));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Plays frames 01..38 once at 80 ms each; %02d pads single digits, so frame 5 becomes "05".
	 * The frame files follow the same screen-width rule as getPassImage.
	 */
	private Drawable createPassAnimation() {
		final int DELAY = 80;// 帧延迟
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		AnimationDrawable drawable = new AnimationDrawable();
		drawable.setOneShot(true);
		
		for (int i = 1; i <= PASS_FRAME_COUNT; ++i) {
			String string;
			
			try {
				if (dm.widthPixels > 1000) {
					string = "Problem/Pass/2x/" + String.format(Locale.getDefault(), "%02d_2x", i) + ".png";
				} else {
					string = "Problem/Pass/1x/" + String.format(Locale.getDefault(), "%02d", i) + ".png";
				}
				
				Drawable frame = new ResourceDrawable(this.context.getResources(), 
					BitmapLoader.decodeSampledAsset(this.context.getAssets(), string, 
						dm.widthPixels * 4 / 5, dm.widthPixels * 4 / 5));
				drawable.addFrame(frame, DELAY);
			} catch (IOException e) {
				e.printStackTrace();
				// A missing frame ends the sequence early, and the frames loaded so far remain.
				break;
			}
		}
		
		return drawable;
	}
}
