/*
 * Models one node of a game tree. Each node links to its parent and to ordered children, holds its
 * move (moveInfo) or its setup placements, and keeps in previousProperties the board labels it
 * overwrote so they can be restored. Nodes reach the shared board through a weak game reference,
 * so board-touching methods need the game still reachable. setStone, setMarkText and removeMark
 * read the board's current state as the prior state, rewrite the saved prior state in descendants,
 * then update the board. Traversal helpers walk parents upward or children downward and look
 * through move-less nodes.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 围棋树的节点
 * */
public class GameNode extends PropertySet {
    /**
     * Index 0 is treated as the main line and later indices as side branches, as isSideBranch
     * tests.
     */
    protected ArrayList<GameNode> children = new ArrayList<>();
    public @Nullable GameNode parent;
    public WeakReference<BaseGame> gameRef;
    public ArrayList<String[]> rawProperties = new ArrayList<>(); // 此节点的SGF原始属性
    public int nodeNumber; // 节点编号
    public PropertySet previousProperties = new PropertySet(); // 被此节点覆盖前的原有标记
    public ArrayList<Placement> placements = new ArrayList<>(); // 装子点(包括初始设子)
    public @Nullable MoveNode moveInfo; // 此节点的着子属性，如果此节点是零手，则为空。

    public GameNode(BaseGame game) {
        this.gameRef = new WeakReference<>(game);
    }

    /**
     * Appending to the parent's children here means construction alone links the node in as the
     * parent's last variation.
     */
    public GameNode(@NotNull GameNode parent) {
        this.gameRef = parent.gameRef;
        this.parent = parent;
        this.parent.children.add(this);
    }

    public @Nullable String sound;
    public boolean hasSound() {
        return sound != null;
    }
    public @Nullable String name;

    public ArrayList<GameNode> getChildren() {
        return children;
    }

    public @Nullable GameNode getFirstChild() {
        return children.size() == 0 ? null : children.get(0);
    }

    /** 返回节点着子坐标 */
    public BoardPoint getPosition() {
        // Throws for any node that has no move.
        if (moveInfo == null) throw new NullPointerException("GameNode::move");
        return moveInfo.position;
    }

    /** 返回节点着子颜色 */
    public Stone getPlayer() {
        if (moveInfo == null) throw new NullPointerException("GameNode::move");
        return moveInfo.color;
    }

    public boolean hasChildren() {
        return getChildren().size() > 0;
    }

    public boolean hasPlacements() {
        return placements.size() > 0;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean hasMove() {
        return moveInfo != null;
    }

    public boolean isCurrentNode() {
        return gameRef.get().getCurrent() == this;
    }

    /**
     * Returns null when no ancestor has a move, whereas getPreviousMoveNode falls back to the
     * root.
     */
    public @Nullable GameNode getMoveAncestor() {
        GameNode node = parent;
        while (node != null && !(node.hasMove())) {
            node = node.parent;
        }
        return node;
    }

    public GameNode getPreviousMoveNode() {
        if (parent == null) throw new NullPointerException("GameNode::prev");
        GameNode node = parent;
        // Stops at the first move node or at the root, so the root is returned even when it has no
        // move.
        while (!node.hasMove() && node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    /**
     * Gathers, per branch, the nearest descendants that have a move: a move-less child is looked
     * through, and a move child ends the search in its branch. For example, child A without a
     * move, whose children B and C have moves, gives [B, C].
     */
    public ArrayList<GameNode> getMoveDescendants() {
        ArrayList<GameNode> result = new ArrayList<>();
        for (GameNode child: getChildren()) {
            if (child.hasMove()) {
                result.add(child);
            } else {
                for (GameNode grandson: child.getMoveDescendants()) {
                    result.add(grandson);
                }
            }
        }
        return result;
    }

    /**
     * Counts move nodes from this node up to, but not including, the root, and stops after the
     * first node that starts a side branch, so a variation's numbering restarts at 1. For example,
     * root→n1→n2 on the main line gives 2, but it gives 1 if n2 is n1's second child. A node
     * without a move gets 0.
     */
    public int getMoveNumber() {
        int number = 0;
        if (moveInfo != null) {
            for (GameNode node : getAncestors()) {
                if (node.hasMove()) {
                    number = number + 1;
                }
                if (node.isSideBranch()) {
                    break;
                }
            }
        }
        return number;
    }

    public boolean isSideBranch() {
        if (parent == null) throw new NullPointerException("GameNode::prev");
        // True when this node is not its parent's first child, or when its parent is a move-less
        // non-root node that is itself a side branch. Calling it on the root throws.
        return (parent.getChildren().indexOf(this) > 0) || ((!parent.isRoot()) && (!parent.hasMove()) && (parent.isSideBranch()));
    }

    public ArrayList<GameNode> getAncestors() {
        // Lists nearest first, includes this node and never the root, so the root yields an empty
        // list.
        GameNode node = this;
        ArrayList<GameNode> answer = new ArrayList<>();
        while (node.parent != null) {
            answer.add(node);
            node = node.parent;
        }
        return answer;
    }

    /**
     * Works like getAncestors but stops after adding the first side-branch node.
     */
    public ArrayList<GameNode> getAncestorsUntilBranch() {
        GameNode node = this;
        ArrayList<GameNode> answer = new ArrayList<>();
        while (node.parent != null) {
            answer.add(node);
            if (node.isSideBranch()) {
                break;
            }
            node = node.parent;
        }
        return answer;
    }

    /** True when one of the marks sits on a stone; area marks hold packed off-board ranges. */
    public boolean hasMarkOnStone() {
        LabelBoard board = gameRef.get().getBoard();
        for (Mark mark : marks) {
            // isOnBoard is tested first, so getStone is never asked about a packed range position.
            if (board.isOnBoard(mark.position) && board.getStone(mark.position).isStone()) {
                return true;
            }
        }
        return false;
    }

    public PropertyHolder getBoard() {
        return gameRef.get().getBoard();
    }

    public void setStone(Stone player, BoardPoint position) {
        // Setup stones and a regular move may not share a node, and placing the colour already on
        // the board is refused.
        if (hasMove()) {
            throw new RuntimeException("不支持 标准着手 与 设置棋子 处于同一节点");
        }
        if (!hasMove()) {
            Stone stone = gameRef.get().getBoard().getStone(position);
            if (stone.equals(player)) {
                throw new RuntimeException("棋盘上已存在同色棋子");
            } else if (!stone.equals(player)) {
                Placement placement = null;
                for (Placement existing: this.placements) {
                    if (existing.position.equals(position)) {
                        placement = existing;
                        break;
                    }
                }
                // An existing placement at this point is undone or recoloured. For example,
                // placing black on an empty point and then calling setStone(Stone.EMPTY, same
                // point) finds previousColor EMPTY and removes the placement.
                if (placement != null) {
                    if (placement.previousColor.equals(player)) {
                        if (this.placements.contains(placement)) {
                            this.placements.remove(placement);
                        }
                    } else {
                        placement.color = player;
                    }
                } else {
                    Placement p = new Placement(player, position);
                    // previousColor is read before board.setStone below, so it records the stone
                    // this node overwrites.
                    p.previousColor = gameRef.get().getBoard().getStone(position);
                    this.placements.add(p);
                }
                // Descendants that recorded the old colour as their own previousColor are given
                // the new one.
                for (GameNode gameNode: getChildren()) {
                    updateStoneInSubtree(gameNode, player, position);
                }
                gameRef.get().getBoard().setStone(position, player);
            }
        }
    }

    /**
     * Stops descending at the first placement on this point in a branch, because nodes below it
     * see that placement's stone, not this node's.
     */
    private void updateStoneInSubtree(GameNode node, Stone player, BoardPoint position) {
        boolean deepUpdate = true;
        for (Placement p: node.placements) {
            if (p.position.equals(position)) {
                p.previousColor = player;
                deepUpdate = false;
                break;
            }
        }
        if (deepUpdate) {
            for (GameNode gameNode: node.getChildren()) {
                updateStoneInSubtree(gameNode, player, position);
            }
        }
    }

    /**
     * The current board label is saved in previousProperties before overwriting, so it can be
     * restored when leaving this node.
     */
    public void setMarkText(String key, BoardPoint position) {
        // RM is the key removeMark writes for a cleared label, so it cannot be set directly.
        if (key.equals("RM")) {
            throw new RuntimeException("key can't be RM");
        }
        // The board's primary marks hold the label now shown, and nothing changes when it already
        // equals key.
        String standardKey = getBoard().getPrimaryMarks().getMarkLabel(position);
        if (!key.equals(standardKey)) {
            // On the node's first change at this point, the board's label (possibly null) is saved
            // as the value to restore.
            if (!marks.hasMarkAt(position)) {
                marks.addMark(key, position);
                previousProperties.marks.addMark(standardKey, position);
            } else if (marks.getMarkLabel(position) == null) {
                if (!hasMove()) throw new RuntimeException("is NOT standard");
                marks.setMarkLabel(key, position);
            } else {
                marks.removeFirstMark(position);
                marks.addMark(key, position);
            }
            // Descendants' saved prior labels are rewritten so that leaving them restores key, not
            // the old label.
            updateChildMarks(key, position);
            getBoard().getPrimaryMarks().setMarkLabel(key, position);
        }
    }

    public void clearMark(BoardPoint position) {
        removeMark(position, false);
    }

    public void removeMark(BoardPoint position, boolean isTerritory) {
        String standardKey = getBoard().getPrimaryMarks().getMarkLabel(position);
        // Does nothing when the board shows no label at this point.
        if (standardKey != null) {
            String key;
            // A territory clear leaves a null-label mark, and other clears leave an RM mark.
            if (isTerritory) {
                key = null;
            } else {
                key = "RM";
            }
            // If this node already holds a mark here, that entry and its saved prior are dropped
            // instead of adding a new pair.
            if (marks.hasMarkAt(position)) {
                marks.removeFirstMark(position);
                previousProperties.marks.removeFirstMark(position);
            } else {
                marks.addMark(key, position);
                previousProperties.marks.addMark(standardKey, position);
            }
            updateChildMarks(key, position);
            getBoard().getPrimaryMarks().setMarkLabel(null, position);
        }
    }

    /**
     * Walks down each branch to the first node that records a prior label for this point and
     * rewrites that record to key; a null key removes the record, since setMarkLabel drops a mark
     * given null. A move child without a record gets a null placeholder mark plus a record, and a
     * move-less child without one is looked through.
     */
    public void updateChildMarks(@Nullable String key, BoardPoint position) {
        for (GameNode gameNode: getChildren()) {
            String markKey = gameNode.previousProperties.marks.getMarkLabel(position);
            if (markKey != null) {
                gameNode.previousProperties.marks.setMarkLabel(key, position);
            } else if (gameNode.hasMove()) {
                Mark firstMark = gameNode.previousProperties.marks.findMark(position);
                if (firstMark != null) {
                    gameNode.previousProperties.marks.setMarkLabel(key, position);
                } else {
                    gameNode.marks.addMark(null, position);
                    gameNode.previousProperties.marks.addMark(key, position);
                }
            } else {
                gameNode.updateChildMarks(key, position);
            }
        }
    }

    public void setLabel(String key, BoardPoint position) {
        // The "LB:" prefix is what MarkList.getLabelMarks filters on.
        setMarkText("LB:" + key, position);
    }

    /** @return
     * -2: 表示无子节点
     * -1: 表示子节点着子位置不符合
     *  0+: 表示对应子节点的索引
     * */
    public int indexOfChildWithMove(BoardPoint position) {
        // Children without a move are skipped, and the first matching child wins.
        int length = getChildren().size();
        if (length == 0) {
            return -2;
        } else {
            int answer = -1;
            for (int index = 0; index < length; ++index) {
                Placement move = getChildren().get(index).moveInfo;
                if (move != null) {
                    if (move.position.equals(position)) {
                        answer = index;
                        break;
                    }
                }
            }
            return answer;
        }
    }

    @Override
    public boolean equals(Object other) {
        // PropertySet declares no equals or hashCode, so nodes compare by identity.
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
