package unnamed;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class GameInfo2 extends BaseInfo {
    @Nullable public String event;
    @Nullable public String date;
    @Nullable public String result;
    @Nullable public String black;
    @Nullable public String white;
    public Rank rule = Rank.UNKNOWN;

    public final WeakReference<GameRecord> gameRef;

    public GameInfo2(GameRecord parent) {
        this.gameRef = new WeakReference<>(parent);
    }

    /**
     * Throws when result is unset.
     */
    public boolean isKoResult() {
        if (result == null) throw new NullPointerException("ProblemInfo::result");
        return Arrays.asList("KO", "劫", "黑先劫活", "黑先劫杀").contains(result);
    }
}
