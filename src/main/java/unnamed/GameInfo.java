/*
 * Holds the record tags of one game on top of the base metadata. The owner is held weakly, so this
 * info does not by itself keep its Game reachable.
 */
package unnamed;

import java.lang.ref.WeakReference;

/**
 *
 * 保存一副对局棋谱的各种标记信息
 */
public class GameInfo extends BaseInfo {
    @Nullable public String annotator;
    @Nullable public String source;
    @Nullable public String title;
    @Nullable public String date;
    @Nullable public String blackPlayer;
    @Nullable public String whitePlayer;
    @Nullable public String result;
    @Nullable public String moveCount;
    public Rank level = Rank.UNKNOWN;
    private int counter = 0;

    private final WeakReference<Game> owner;

    public GameInfo(Game owner) {
        this.owner = new WeakReference<>(owner);
    }
}
