/*
 * Game information for a GameTree: nullable title, source and annotator, a boardSize2 defaulting
 * to 0, and a weak reference back to the owning tree that does not keep that tree reachable.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class StoryGameInfo extends BaseInfo {
    /**
     * ************************************* 棋局属性 ********************************************
     */
    @Nullable
    public String title;
    @Nullable
    public String source;
    @Nullable
    public String annotator;

    public int boardSize2 = 0;
    WeakReference<GameTree> tree;

    StoryGameInfo(GameTree gameTree) {
        this.tree = new WeakReference<>(gameTree);
    }
}
