package unnamed;

import java.lang.ref.WeakReference;

/**
 *
 * 保存一副对局棋谱的各种标记信息
 */
public class GameInfo extends BaseInfo {
    @Nullable public String title;
    @Nullable public String author;
    @Nullable public String description;
    @Nullable public String version;
    @Nullable public String category;
    @Nullable public String source;
    @Nullable public String notes;
    @Nullable public String tags;
    public Rank style = Rank.UNKNOWN;
    private int counter = 0;

    /**
     * Weak, so the info does not keep its game alive.
     */
    private final WeakReference<Game> owner;

    /**
     * Only the owner is set; the text fields start null.
     */
    public GameInfo(Game owner) {
        this.owner = new WeakReference<>(owner);
    }
}
