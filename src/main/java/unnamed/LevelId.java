/*
 * Identifies one level by stage, section and sub-section. Value equality lets it key maps and
 * match stored entries, and Parcelable lets it pass between Android components. Level states live
 * in StateStore, a singleton created on first use; it loads every state from preferences at
 * creation and then writes each change through. The diamond count lives in DiamondStore. Both
 * stores read preferences through the static contextRef, which only getState and setState assign,
 * so one of those must run before any other store call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LevelId implements android.os.Parcelable {

    /**
     * Number of sub-sections per section; next() moves on to a new section after this many.
     */
    final static int SUB_SECTION_COUNT = 4;
    final int   stage;
    final int   section;
    final int   subSection;

    /**
     * Beyond section 1, a level in a stage that StageAccess reports locked is Lock whatever is
     * stored. Section 1 always falls through to the stored state.
     */
    public BoardState getState(Context context) {
        contextRef = new WeakReference<>(context);
        if (!new StageAccess(context).isStageUnlocked(stage) && section > 1){
            return BoardState.Lock;
        }
        return StateStore.instance.getState(this);
    }

    /**
     * Refreshes contextRef before the store can be created or written, then records the state.
     */
    public void setState(Context context, BoardState state) {
        contextRef = new WeakReference<>(context);
        StateStore.instance.setState(state, this);
    }

    /**
     * Each part goes through Integer.parseInt, so a non-numeric part throws NumberFormatException.
     */
    public static LevelId fromStrings(String value1, String value2, String value3) {
        return new LevelId(Integer.parseInt(value1),
                Integer.parseInt(value2), Integer.parseInt(value3));
    }

    private LevelId(int stage, int section, int subSection) {
        this.stage = stage;
        this.section = section;
        this.subSection = subSection;
    }

    @Override
    public String toString() {
        return "Stage: " + stage + ", Section: " + section +
                ", SubSection: " + subSection;
    }

    @Nullable
    public LevelId next(){
        // Example with 5 sections in stage 2: (2,3,2) gives (2,3,3), (2,3,4) gives (2,4,1), and
        // (2,5,4) gives null. next never crosses into another stage.
        if (subSection == LevelId.SUB_SECTION_COUNT) {
            if (section != SectionUtils.INSTANCE.getSectionsInStage(stage)) {
                return new LevelId(stage, section + 1, 1);
            }
            return null;
        }
        return new LevelId(stage, section, subSection + 1);
    }

    /**
     * 阶段号是否在 1..阶段数 之内（SectionActivity 以阶段号为请求码返回）。
     */
    public static boolean isValid(int stage) {
        // Bounds are inclusive: with 5 stages, 1 and 5 pass while 0 and 6 fail.
        return stage >= 1 && stage <= SectionUtils.INSTANCE.getStageCount();
    }

    /**
     * Shared by all instances and by both stores.
     */
    private static WeakReference<Context> contextRef;
    public static boolean isStageCleared(int stage) {
        return StateStore.instance.isStagePassed(stage);
    }

    public static int countStagePassed(int stage) {
        return StateStore.instance.countPassed(stage);
    }

    public ArrayList<String> loadProblemTexts(Context context) {
        final RawDataSource dataSource =
                SectionUtils.INSTANCE.getProblemSource(context, this);
        // Resolves this level's raw data source and reads its problem texts through the app
        // resources.
        return new ProblemTextLoader(dataSource).load(context.getResources());
    }

    static final class StateStore{
        static StateStore instance = new StateStore();
        private Map<LevelId, BoardState> states;
        private StateStore(){
            load();
        }

        /**
         * Keys have the form stage-section-subSection and values hold a BoardState name. Keys that
         * do not split into three parts are skipped. A non-numeric part, an unknown state name or
         * a non-string value throws.
         */
        void load() {
            Context context = contextRef.get();
            Map<String, ?> resultMap = new UserStore.UserPrefs(context).getGameStatusPrefs("").getAll();
            states = new HashMap<>();
            for (Map.Entry entry : resultMap.entrySet()) {
                String keyName = ((String)entry.getKey());
                String result  = ((String)entry.getValue());
                String[] keys = keyName.split("-");
                if (keys.length == 3) {
                    LevelId level = LevelId.fromStrings(keys[0], keys[1], keys[2]);
                    BoardState state = BoardState.valueOf(result);
                    states.put(level, state);
                }
            }
        }

        BoardState getState(LevelId level) {
            // A level with no stored state defaults to Open if it is the first sub-section of a
            // section, and to Forbid otherwise. For example, (3,2,1) starts open but (3,2,2) does
            // not.
            BoardState state = states.get(level);
            if (state == null) {
                if (level.section == 1 && level.subSection == 1) {
                    state = BoardState.Open;
                } else {
                    state = BoardState.Forbid;
                }
            }
            return state;
        }

        void setState(BoardState state, LevelId levelId) {
            BoardState former = getState(levelId);
            states.put(levelId, state);
            if (state.compareTo(former) > 0) {
            }
            SharedPreferences prefs =
                    new UserStore.UserPrefs(contextRef.get()).getGameStatusPrefs("");
            SharedPreferences.Editor editor = prefs.edit();
            // Example: level (1,2,3) with PassHigh is saved as key 1-2-3 mapped to PassHigh, the
            // same format load parses back. apply writes asynchronously.
            String keyName = levelId.stage + "-" + levelId.section +
                    "-" + levelId.subSection;
            editor.putString(keyName, state.toString());
            editor.apply();
        }

        private void awardDiamonds(LevelId level, BoardState oldState, BoardState newState) {
            double countPerLevelId = SectionUtils.INSTANCE.getProblemCount(level);
            int newDiamonds = DiamondStore.getDiamonds();
            final double initialDiamonds = countPerLevelId * 10.0;
            if (oldState.compareTo(BoardState.Open) <= 0) {
                switch (newState) {
                    case PassHigh:
                        newDiamonds += (int) (initialDiamonds*1.5);
                        break;
                    case PassMiddle:
                        newDiamonds += (int) (initialDiamonds*1.2*0.8);
                        break;
                    case PassLow:
                        newDiamonds += (int) (initialDiamonds*0.6);
                        break;
                    default:
                        return;
                }
            } else if (oldState == BoardState.PassLow) {
                if (newState == BoardState.PassMiddle) {
                    newDiamonds += (int) (initialDiamonds*0.2);
                } else {
                    newDiamonds += (int) (initialDiamonds*0.4);
                }
            } else {
                if (newState == BoardState.PassHigh) {
                    newDiamonds += (int) (initialDiamonds*0.2);
                }
            }
            DiamondStore.setDiamonds(newDiamonds);
        }

        boolean isStagePassed(int stage) {
            // Only stored entries are checked, by enum order. Any entry of the stage ranked below
            // PassLow makes the stage unpassed, and a stage with no stored entries counts as
            // passed.
            for (Map.Entry<LevelId, BoardState> e : states.entrySet()) {
                LevelId stageKey = e.getKey();
                BoardState state = e.getValue();
                if (stageKey.stage == stage){
                    if (state.compareTo(BoardState.PassLow) < 0) {
                        return false;
                    }
                }
            }
            return true;
        }

        int countPassed(int stage) {
            int ret = 0;
            for (Map.Entry<LevelId, BoardState> e : states.entrySet()) {
                LevelId stageKey = e.getKey();
                BoardState state = e.getValue();
                if (stageKey.stage == stage){
                    // Counts stored entries ranked at or above PassLow in BoardState declaration
                    // order. Defaulted levels never count.
                    if (state.compareTo(BoardState.PassLow) >= 0) {
                        ++ret;
                    }
                }
            }
            return ret;
        }
    }

    public static final class DiamondStore{
        private static int diamonds;
        public static String DIAMONDS_KEY = "Diamonds";

        static int getDiamonds() {
            // Reads the count from the stage-lock preferences, defaulting to 0, and caches it in
            // the static field.
            diamonds = new UserStore.UserPrefs(contextRef.get()).getStageLockPrefs("").
                    getInt(DIAMONDS_KEY, 0);
            return diamonds;
        }

        static void setDiamonds(int i) {
            diamonds = i;
            SharedPreferences prefs =
                    new UserStore.UserPrefs(contextRef.get()).getStageLockPrefs("");
            SharedPreferences.Editor editor = prefs.edit();
            // The written value replaces the stored one; the cached field was already updated.
            editor.putInt(DIAMONDS_KEY, i);
            editor.apply();
        }
    }

    // Parcelable接口相关
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads stage, section and
        // subSection back in that same order.
        dest.writeInt(this.stage);
        dest.writeInt(this.section);
        dest.writeInt(this.subSection);
    }

    public static final Parcelable.Creator<LevelId> CREATOR
            = new Parcelable.Creator<LevelId>() {
        public LevelId createFromParcel(Parcel in) {
            return new LevelId(in);
        }

        public LevelId[] newArray(int size) {
            return new LevelId[size];
        }
    };

    protected LevelId(Parcel in) {
        this.stage = in.readInt();
        this.section = in.readInt();
        this.subSection = in.readInt();
    }
    // 重写相关方法
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LevelId levelId = (LevelId) o;

        if (stage != levelId.stage) return false;
        if (section != levelId.section) return false;
        return subSection == levelId.subSection;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, as the HashMap in StateStore requires. For (1,2,3): start
        // at 1, then 31*1+2=33, then 31*33+3=1026.
        int result = stage;
        result = 31 * result + section;
        result = 31 * result + subSection;
        return result;
    }
}
