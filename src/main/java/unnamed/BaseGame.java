/*
 * Keeps a game tree rooted at a handicap-setup node, a cursor (current) on that tree, and a board
 * that shows the position at the cursor. Navigation first steps the board through displayNode or
 * hideNode, and only then moves current, so the board and the cursor stay in step. initBoard must
 * run before any navigation, because getBoard throws until a board exists. The board size comes
 * from the info object that subclasses supply.
 */
package unnamed;

public class BaseGame {
    @Nullable
    private LabelBoard board;
    public GameState state = GameState.Inactive;

    @Nullable
    BaseInfo info;
    // 对局树的根结点与当前结点
    @Nullable
    private HandicapSetup root = new HandicapSetup(this);
    @Nullable
    private GameNode current = root;

    public BaseGame() {}

    /**
     * Each of these accessors throws NullPointerException with a fixed message when its field is
     * unset, instead of handing null to the caller.
     */
    @NotNull
    public LabelBoard getBoard() {
        if (board == null) {
            throw new NullPointerException("Game::_gameBoard");
        }
        return board;
    }

    @NotNull
    public BaseInfo getInfo() {
        if (info == null) {
            throw new NullPointerException("Game::_info");
        }
        return info;
    }

    @NotNull
    public HandicapSetup getRoot() {
        if (root == null) {
            throw new NullPointerException("Game::_root");
        }
        return root;
    }

    @NotNull
    public GameNode getCurrent() {
        if (current == null) {
            throw new NullPointerException("Game::_current");
        }
        return current;
    }

    // 选择对局树的当前节点
    public void setCurrent(GameNode node) { current = node; }

    //region 对局引擎相关
    // 当前结点是否有子结点
    public boolean currentHasChildren() { return getCurrent().hasChildren(); }

    // 依次查找当前结点、首个子结点和祖先结点中的落子，都没有时取根结点的设置
    public CellType getColorToPlay() {
        // If the current node has a move, the other colour plays next. If not, the first child's
        // move colour is used unchanged. Failing that, the result is the opposite of the first
        // ancestor with a move, in getAncestors order. Last comes the root's toPlay.
        if (getCurrent().hasMove()) {
            return getCurrent().moveInfo.color.oppositeColor();
        }
        GameNode tmp = getCurrent().getFirstChild();
        if (tmp != null && tmp.hasMove()) {
            return tmp.moveInfo.color.getColor();
        }

        for (GameNode node : getCurrent().getAncestors()) {
            if (node.hasMove()) {
                return node.moveInfo.color.oppositeColor();
            }
        }

        return getRoot().toPlay;
    }

    public MoveNumberMode getMoveNumberMode() { return getBoard().moveNumberMode; }

    public void setMoveNumberMode(MoveNumberMode mode) { getBoard().setMoveNumberMode(this, mode); }

    //endregion
    /**
     * 重新开始：清除根结点设置，回到根结点并重建棋盘
     **/
    public void restart() {
        getRoot().clearSetup();
        setCurrent(getRoot());
        initBoard();
    }

    // 按棋盘大小重建或清空棋盘，并显示根结点
    public void initBoard() {

        // The null test short-circuits, so getBoard is not called and cannot throw. A board of the
        // wrong size, for example 13 while info.boardSize is 19, is replaced rather than cleared.
        if (board == null || getBoard().getSize() != getInfo().boardSize)
        {
            board = new LabelBoard(getInfo().boardSize);
        }
        else
        {
            getBoard().clear();
        }
        getBoard().stepForward(getRoot());
    }

    // 当前结点是否为根结点
    public boolean isAtRoot() { return getCurrent().isRoot(); }

    // region 结点切换
    // 按序号切换到某个子结点
    public void selectBranch(int index) {
        GameNode selected = getCurrent().getChildren().get(index);
        selectNode(selected);
    }
    // 仅当该结点是当前结点的子结点时才切换
    public void selectNode(GameNode node) {
        // A node that is not a child of current is ignored. For a child, the board is stepped
        // before current moves.
        if (getCurrent().getChildren().contains(node))
        {
            displayNode(node);
            setCurrent(node);
        }
    }
    // 在棋盘上显示该结点
    public void displayNode(GameNode node) {
        getBoard().stepForward(node);
    }
    // 在棋盘上撤销该结点
    public void hideNode(GameNode node) {
        getBoard().stepBackward(node);
    }
    // 指向父结点，倒退显示该落子的“lift()”操作
    public void stepBack() {
        if (!getCurrent().isRoot()) {
            // The board undoes the node being left before the cursor moves to its parent.
            hideNode(getCurrent());
            setCurrent(getCurrent().parent);
        }
    }

    // 前进到首个子结点
    public void stepForward() {
        GameNode child = getCurrent().getFirstChild();
        if (child != null) {
            displayNode(child);
            setCurrent(child);
        }
    }

    // 一直后退到根结点
    public void rewindToStart() {
        while (!getCurrent().isRoot()) {
            stepBack();
        }
    }

    // 沿首个子结点前进到分支末端
    public void forwardToEnd() {
        while (getCurrent().getFirstChild() != null) {
            stepForward();
        }
    }
    //endregion

    public void attachNode(GameNode node, Stone toPlay, BoardPoint point) {
        getBoard().applyMove(node, toPlay, point);
    }

    public GameNode findOrCreateChild(BoardPoint point) {
        for (GameNode p : getCurrent().getChildren())
        {
            // An existing child that already has a move at this point is reused instead of adding
            // a duplicate branch.
            if (p.hasMove() && p.getPosition().equals(point)) {
                selectNode(p);
                return p;
            }
        }

        // The new node goes under current. colorToPlayAt picks its colour before the board applies
        // the move.
        GameNode node = new GameNode(getCurrent());
        attachNode(node, colorToPlayAt(node), point);
        setCurrent(node);

        return node;
    }

    public Stone colorToPlayAt(GameNode node) {
        GameNode parent = node.parent;
        // Climbs from the node's parent to the first node that has a move and returns the opposite
        // colour. Reaching a root without a move yields the root's toPlay instead. The node must
        // have a parent.
        while (!parent.hasMove()) {
            if (parent.isRoot()) {
                return new Stone(parent.gameRef.get().getRoot().toPlay);
            }
            parent = parent.parent;
        }
        return parent.moveInfo.color.opposite();
    }
}
