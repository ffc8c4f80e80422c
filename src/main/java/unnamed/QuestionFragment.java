/*
 * Runs a go problem screen. A FeedbackHelper loads a section of problems and receives this
 * fragment as its QuestionCallback; each problem's game is shown on a BoardView zoomed to its
 * crop. Messages are appended to a scrolling text log and their first line is spoken. Yes/no and
 * lettered-option problems pop an ActionSheet whose answer is compared with the game's stored
 * result. onResult speaks a verdict and, when enabled, slides a feedback view across the screen;
 * it then records the outcome in ProgressStore and offers previous, redo and next buttons that
 * lead back into showQuestion.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cydador.go.app.R;
import com.cydador.go.app.content.view.ActionSheet;
import com.cydador.go.app.content.view.BoardView;
import com.cydador.go.app.content.view.RotateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class QuestionFragment extends Fragment implements QuestionCallback, View.OnClickListener {


    private TextView questionText;
    private ViewGroup rootView;
    private BoardView boardView;
    private TextView statusText;
    private TextView questionsList;
    private RelativeLayout titleLayout;
    private OnSectionSelectListener listener;
    /**
     * Null until setSection runs, which onCreate does with the Section argument.
     */
    @Nullable
    private FeedbackHelper quiz;
    private ProgressStore progress;
    /**
     * Zoom factor last applied by showBoard. It starts at 1 and changes only for cropped problems.
     */
    float scale = 1;
    /**
     * Read once in onCreate from the default shared preferences, defaulting to true. When false,
     * onResult skips the slide animation.
     */
    private boolean playAnimation;

    public static QuestionFragment newInstance(LevelId arg) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("Section", arg);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnSectionSelectListener {

        void onSectionSelected(LevelId section);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resumeVoice in onStart, so a spoken message pauses while the screen is away
        // and continues on return.
        SoundManager.pauseVoice();
    }

    @Override
    public void onStart() {
        super.onStart();
        SoundManager.resumeVoice();
    }

    @Override
    public void onDestroy() {
        // Releases both sound resources. In this class the click effect is loaded only in
        // onCreate.
        SoundManager.releaseVoice();
        SoundManager.releaseEffects();
        super.onDestroy();
    }

    public void setSection(LevelId section) {
        // The helper gets this fragment as its callback, so its events come back to the methods
        // below.
        this.quiz = new FeedbackHelper(getActivity(), section, this);
    }

    /**
     * Removes any sheet still carrying the dialog id in every case. It then returns false without
     * touching the board when there is no helper, or when the problem or its game fails to load.
     */
    public boolean showQuestion(int index) {
        {
            View view = rootView.findViewById(R.id.dialog);
            if (view != null) {
                rootView.removeView(view);
            }
        }
        if (quiz == null) return false;
        Question question = quiz.loadProblem(index);
        if (question == null || question.session == null) return false;
        boardView.setTouchable(true);
        // Board clicks stay off unless the problem takes point input, as checked below.
        boardView.setClickEnabled(false);
        boardView.setGame(question.session);
        showBoard(boardView, question.session);
        questionText.setText("");
        questionText.scrollTo(0, 0);
        if (question instanceof Solvable) {
            ((Solvable) question).solve();
        }
        if (question instanceof PointListener) {
            boardView.setClickEnabled(true);
            boardView.setOnClickListener(this);
        }
        // Drawing resumes only after the game, zoom and listeners are all in place.
        boardView.resumeDrawing();
        updateStatus();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and reads the arguments, so the fragment must be built
        // through newInstance or getArguments() is null here.
        setSection((LevelId) getArguments().getParcelable("Section"));
        // Volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SoundManager.loadClickEffect(getActivity());
        super.onCreate(savedInstanceState);
        progress = ProgressStore.load(getActivity());
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        playAnimation = defaultSharedPreferences.getBoolean(getResources().getString(R.string.play_animation), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer, container, false);
        rootView = (ViewGroup) view.findViewById(R.id.root_fragment);
        questionsList = (TextView) view.findViewById(R.id.questionsList);
        questionsList.setText("题目列表");
        questionsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current section to the host activity, which onAttach requires to
                // implement the listener.
                if (listener != null && quiz != null) listener.onSectionSelected(quiz.problemSet);
            }
        });
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_linear);
        questionText = (TextView) view.findViewById(R.id.question);
        questionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        statusText = (TextView) view.findViewById(R.id.status);
        boardView = (BoardView) view.findViewById(R.id.boardView);
        RotateView quit = (RotateView) view.findViewById(R.id.quit);
        quit.showBrownStop();
        quit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        if (quiz != null) {
            // Opens on the problem nextUnlocked returns for the section. A result of -1 leaves
            // nothing to load, so an empty board is shown and the host is sent the section
            // instead.
            int index = progress.nextUnlocked(quiz.problemSet);
            if (index != -1) {
                Question question = quiz.loadProblem(index);
                if (question != null && question.session != null) {
                    // Unlike showQuestion, this path uses startGame rather than setGame and does
                    // not call resumeDrawing.
                    boardView.startGame(question.session);
                    if (question instanceof Solvable) {
                        ((Solvable) question).solve();
                    }
                    if (question instanceof PointListener) {
                        boardView.setClickEnabled(true);
                        boardView.setOnClickListener(this);
                    }
                    showBoard(boardView, question.session);
                }
                // Runs even when the problem failed to load, so the count and index still appear.
                updateStatus();
            } else {
                GameRecord session = new GameRecord();
                session.initBoard();
                boardView.startGame(session);
                if (listener != null) listener.onSectionSelected(quiz.problemSet);
            }
        }
        return view;
    }

    /**
     * Only MODE_CROP zooms. For example, a 19 board with a crop of size 7 gives a scale of about
     * 2.71, applied at the crop corner. Other modes keep the previous scale field untouched.
     */
    private void showBoard(BoardView boardView, GameRecord session) {
        GameRecord.Crop crop = session.computeCropArea();
        switch (crop.getMode()) {
            case GameRecord.Crop.MODE_CROP:
                scale = session.getBoard().getSize() / crop.size;
                boardView.zoomAt(crop.corner.offset(), scale);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a line such as 共有 10 题，当前第 3 题。, using getCurrentIndex as is, then adds the section's
     * star state, for example 已两星通关。 for PassMiddle. Any other state adds the not-yet-passed text.
     */
    private void updateStatus() {
        if (quiz != null) {
            String status = "共有 " + quiz.getProblemCount() + " 题，当前第 " + quiz.getCurrentIndex() + " 题。";
            switch (quiz.problemSet.getState(getActivity())) {
                case PassHigh:
                    status += "已三星通关。";
                    break;
                case PassMiddle:
                    status += "已两星通关。";
                    break;
                case PassLow:
                    status += "已一星通关。";
                    break;
                default:
                    status += "尚未通关。";
            }
            statusText.setText(status);
        }
    }

    /**
     * A board click passes point input to the current problem through PointDispatcher, but only
     * while the problem takes points and its game is not Finished.
     */
    public void onClick(View v) {
        if (quiz != null) {
            Question question = quiz.currentProblem;
            if (question == null || !(question instanceof PointListener)) return;
            if (quiz.currentProblem.session.state == GameState.Finished) return;
            PointDispatcher.setListener((PointListener) question);
        }
    }

    @Override
    public void onMessageWithNext(String message, @Nullable final Question question, @Nullable final Callback automation) {
        if (message != null) {
            message = message.trim();
            // Only the first line is spoken, while the whole text is logged. For example,
            // "Good\nTry again" voices "Good". Trimming first stops a leading newline from leaving
            // the spoken part empty.
            int lineEnd = message.indexOf('\n');
            if (lineEnd == -1) lineEnd = message.length();
            SoundManager.playVoice(getActivity(), message.substring(0, lineEnd));
            appendHistory(message);
        }
        if (automation != null) {
            // The automation step runs 1.3 seconds later on the calling thread's Looper, which new
            // Handler() binds to. Drawing resumes after the step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    automation.run();
                    boardView.resumeDrawing();
                }
            }, 1300);
        }
    }

    /**
     * The first entry replaces the empty log and needs no scroll. Later entries are joined with a
     * newline and then scrolled into view.
     */
    private void appendHistory(String text) {
        CharSequence history = questionText.getText();
        if (history.length() == 0) {
            questionText.setText(text);
        } else {
            questionText.setText(history + "\n" + text);
            scrollHistory();
        }
    }

    private void scrollHistory() {
        // Posted so the line count and height reflect the new text after layout.
        questionText.post(new Runnable() {
            public void run() {
                int clientHeight = questionText.getHeight() - questionText.getPaddingTop() - questionText.getPaddingBottom();
                // For example, 12 lines of 40 pixels in a 300-pixel client area give 480, so the
                // scroll ends 180 pixels down whatever the current offset.
                int textHeight = questionText.getLineCount() * questionText.getLineHeight();
                if (textHeight > clientHeight) {
                    int offset = questionText.getScrollY();
                    Scroller scroller = new Scroller(questionText.getContext());
                    scroller.startScroll(0, offset, 0, textHeight - clientHeight - offset);
                    questionText.setScroller(scroller);
                    // Starts the scroll. TextView's own computeScroll keeps advancing the set
                    // Scroller on later frames.
                    questionText.computeScroll();
                }
            }
        });
    }

    @Override
    public void onYesNoQuestion(String question) {
        // The stored game result Y or N, in any letter case, decides which of 是 and 否 is right.
        // Any other stored result marks both answers wrong.
        final ActionSheet bar = new ActionSheet(getActivity(), null, Arrays.asList("是", "否"));
        // The dialog id lets showQuestion and showActionSheet find and drop a sheet still on
        // screen.
        bar.setId(R.id.dialog);
        bar.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String standard = quiz.currentProblem.session.getGameInfo().result.toUpperCase();
                Button clicked = (Button) v;
                String value = clicked.getText().toString();
                boolean correct = "Y".equals(standard) && "是".equals(value) || "N".equals(standard) && value.equals("否");
                // Removed before onResult, which may add a new sheet with the same id.
                rootView.removeView(bar);
                onResult(correct);
            }
        });
        showActionSheet(bar);
    }

    @Override
    public void onOptions(ArrayList<String> options) {
        // Each option is logged on its own line. Buttons are lettered one per option, for example
        // A to D for four options; A and B are offered even with fewer than two options.
        for (String option : options) {
            questionText.append("\n" + option);
        }
        ArrayList<String> items = new ArrayList<>();
        items.add("A");
        items.add("B");
        // A letter for each option past A and B.
        for (int i = 2; i < options.size(); i++) {
            items.add(String.valueOf((char) ('A' + i)));
        }
        final ActionSheet bar = new ActionSheet(getActivity(), null, items);
        bar.setId(R.id.dialog);
        bar.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String option = ((Button) v).getText().toString();
                // Compares the button's first letter with the stored answer, both upper-cased, as
                // the yes/no sheet does.
                String answer = option.trim().substring(0, 1).toUpperCase();
                rootView.removeView(bar);
                onResult(answer.equals(quiz.currentProblem.session.getGameInfo().result.toUpperCase()));
            }
        });
        showActionSheet(bar);
    }

    private void showActionSheet(final ActionSheet bar) {
        {
            View view = rootView.findViewById(R.id.dialog);
            // At most one sheet with the dialog id stays in the root.
            if (view != null) rootView.removeView(view);
        }
        // Before the first layout these sizes are 0, so the position is worked out after a post
        // instead. The sheet sits at the bottom of the question text but never above the title
        // bar. The post goes through the root: a view not yet attached runs its posts only once
        // attached, and the sheet is attached only inside the posted code.
        if (titleLayout.getHeight() == 0 || questionText.getY() == 0 || questionText.getHeight() == 0) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // For example, a 120-pixel title, question top at 150, question height 400 and
                    // sheet height 200 give max(120, 350) = 350.
                    int top = Math.max(titleLayout.getHeight(), (int) (questionText.getY() + questionText.getHeight() - bar.getLayoutParams().height));
                    bar.show(rootView, Direction.Right, top);
                }
            });
        } else {
            int top = Math.max(titleLayout.getHeight(), (int) (questionText.getY() + questionText.getHeight() - bar.getLayoutParams().height));
            bar.show(rootView, Direction.Right, top);
        }
    }

    @Override
    public void onResult(final boolean correct) {
        // The board stays untouchable until showQuestion runs, and the list button stays disabled
        // until showNextActions runs.
        boardView.setTouchable(false);
        questionsList.setEnabled(false);
        if (quiz == null) return;
        // The helper builds the verdict view and its text. The text is logged and spoken.
        Map.Entry<View, String> pair = quiz.createFeedbackView(correct, rootView);
        questionText.setText(questionText.getText() + "\n" + pair.getValue());
        // Without the animation, the outcome is recorded and the navigation sheet shown at once,
        // while the voice may still be playing.
        if (!playAnimation) {
            SoundManager.playVoice(getActivity(), pair.getValue());
            showNextActions(correct);
            return;
        }

        // [0]: voice finished, [1]: animation finished
        final boolean[] finished = {false, false};
        SoundManager.playVoice(getActivity(), pair.getValue());
        // Whichever of voice and animation finishes second calls showNextActions, so it runs once
        // when both complete. Only the voice branch also requires the fragment to be resumed.
        SoundManager.setVoiceCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished[0] = true;
                if (isResumed() && finished[1]) showNextActions(correct);
            }
        });
        final View view = pair.getKey();
        int width = view.getLayoutParams().width;
        int height = view.getLayoutParams().height;
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Slides the view in from the right screen edge to the horizontal center over 1.2 seconds
        // at a fixed, vertically centering Y. For example, on a 1080 x 1920 screen with a 600 x
        // 400 view, X goes from 1080 to 240 and Y stays at 760.
        TranslateAnimation animation1 = new TranslateAnimation(displayMetrics.widthPixels,
                (displayMetrics.widthPixels - width) / 2f, (displayMetrics.heightPixels - height) / 2f, (displayMetrics.heightPixels - height) / 2f);
        animation1.setDuration(1200);
        set.addAnimation(animation1);
        // Starts at 2 seconds, after a 0.8-second pause, and moves left by (width + screen width)
        // / 2. That is 840 in the example, bringing X from 240 to -600, minus the view's width.
        TranslateAnimation animation2 = new TranslateAnimation(0,
                (width + displayMetrics.widthPixels) / -2f, 0, 0);
        animation2.setDuration(1200);
        animation2.setStartOffset(2000);
        set.addAnimation(animation2);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is deferred to a later message rather than done inside the animation
                // callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeViewInLayout(view);
                    }

                });
                finished[1] = true;
                if (finished[0]) showNextActions(correct);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
        // Added after the animation is set, so the view is animated from its first frame.
        rootView.addView(view);
    }

    /**
     * Records Right or Wrong for the current index. On a right answer, it sets RESULT_OK on the
     * activity when updateRating returns true. It then refreshes the status and offers navigation.
     */
    void showNextActions(final boolean correct) {
        if (quiz==null) return;
        questionsList.setEnabled(true);
        if (correct) {
            progress.setResult(getActivity(), quiz.problemSet, quiz.getCurrentIndex(), JudgeResult.Right);
            if (quiz.updateRating())
                getActivity().setResult(Activity.RESULT_OK);
        } else {
            progress.setResult(getActivity(), quiz.problemSet, quiz.getCurrentIndex(), JudgeResult.Wrong);
        }
        updateStatus();
        String[] texts;
        // The first problem gets no previous button and the last gets no next button, so the step
        // below never leaves the range. A single-problem section gets redo alone.
        if (quiz.isFirst() && quiz.isLast()) {
            texts = new String[]{"重做"};
        } else if (quiz.isFirst()) {
            texts = new String[]{"重做", "下一题"};
        } else if (quiz.isLast()) {
            texts = new String[]{"上一题", "重做"};
        } else {
            texts = new String[]{"上一题", "重做", "下一题"};
        }
        final ActionSheet bar = new ActionSheet(getActivity(), null, Arrays.asList(texts));
        bar.setId(R.id.dialog);
        bar.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int step = 0;
                // Matches the labels set above, so labels and cases must stay identical. 上一题 steps
                // back one, 下一题 forward one, and 重做 or anything else reloads the same index.
                switch (((Button) v).getText().toString()) {
                    case "上一题":
                        step = -1;
                        break;
                    case "下一题":
                        step = 1;
                        break;
                    case "重做":
                    default:
                        step = 0;
                        break;
                }
                rootView.removeView(bar);
                // For example, 下一题 on problem 4 calls showQuestion(5).
                showQuestion(step + quiz.getCurrentIndex());
            }
        });
        showActionSheet(bar);
    }

    @Override
    public void onMarkPlaced(BoardPoint point, PointF offset) {
        boardView.showPlacement(point, offset);
    }

    @Override
    public void onStep() {
        SoundManager.playClick();
    }

    @Override
    public void onContinue() {
        if (quiz == null) return;
        final Question question = quiz.currentProblem;
        if (question == null || question.session == null) return;
        final GameRecord record = question.session;
        final GameNode node = question.pickNextMove();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                record.selectNode(node);
                onStep();
                // A node with no children ends the line unfinished, and a GLAD mark is placed. A
                // pass as the only continuation is stepped over and counts as finished.
                if (record.getCurrent().getFirstChild() == null) {
                    // The mark goes on the reply's own position.
                    record.getCurrent().setMarkText("GLAD", node.moveInfo.position);
                    question.setFinished(false);
                } else if (record.getCurrent().getFirstChild().hasMove() && record.getCurrent().getFirstChild().moveInfo.position.isPass()) {
                    record.stepForward();
                    assert record.getCurrent().getFirstChild() == null;
                    question.setFinished(true);
                } else if (record.getCurrent().hasComment()) {
                    // Otherwise the reply's comment, if any, is logged and spoken like any other
                    // message.
                    onMessageWithNext(record.getCurrent().comment, null, null);
                }
                boardView.resumeDrawing();
            }
        }, 500);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSectionSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no host is notified after detaching. The code that uses it checks for null.
        listener = null;
    }
}
