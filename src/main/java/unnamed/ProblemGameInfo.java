/*
 * Holds a problem's text fields and rank with a weak reference back to its record. isKoResult
 * throws when result is null and otherwise compares it exactly against a fixed list of ko results.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class ProblemGameInfo extends BaseInfo {
    @Nullable public String title;
    @Nullable public String solution;
    @Nullable public String result;
    @Nullable public String resultText;
    @Nullable public String source;
    public Rank level = Rank.UNKNOWN;

    public final WeakReference<GameRecord> gameRef;

    public ProblemGameInfo(GameRecord parent) {
        this.gameRef = new WeakReference<>(parent);
    }

    public boolean isKoResult() {
        if (result == null) throw new NullPointerException("ProblemInfo::result");
        return Arrays.asList("KO", "劫", "黑先劫活", "黑先劫杀").contains(result);
    }
}
