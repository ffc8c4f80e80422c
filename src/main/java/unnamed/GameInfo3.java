package unnamed;

import java.lang.ref.WeakReference;

public class GameInfo3 extends BaseInfo {
    /**
     * ************************************* 棋局属性 ********************************************
     */
    @Nullable
    public String blackPlayer;
    @Nullable
    public String whitePlayer;
    @Nullable
    public String date;

    public int boardSize2 = 0;
    /**
     * Held weakly so that the info does not keep its owning tree alive.
     */
    WeakReference<GameTree> tree;

    GameInfo3(GameTree gameTree) {
        this.tree = new WeakReference<>(gameTree);
    }
}
