package unnamed;

/**
 * Board that keeps the on-screen labels in secondaryMarks in step with the game tree, and records
 * each change on the node so stepping back can undo it.
 */
public class LabelBoard extends PropertyBoard {
    public PromptMode promptMode = PromptMode.DoNotPrompt;
    public MoveNumberMode moveNumberMode = MoveNumberMode.None;

    public LabelBoard(int size) {
        super(size);
    }

    public LabelBoard(PropertyBoard props) {
        super(props);
    }

    // apply mark to 'node', build annotations and labels.
    public void applyMove(GameNode node, Stone color, BoardPoint position) {
        // The move record has to exist before applyMoveMarks and refreshLabels, which read it.
        node.moveInfo = new MoveNode(color, position);

        // recording marks and clear for prepare labels
        clearMarksAt(node.getPosition());
        // primaryMarks only holds the marks from this move, because the loop below moves them onto
        // the node and the list is then cleared.
        makeMove(node.moveInfo);
        for (Mark m : primaryMarks) {
            node.marks.addMark(null, m.position);
            // The node's marks hold the position alone, while previousProperties keeps the label so
            // it can be restored on the way back.
            node.previousProperties.marks.addMark(m.label, m.position);
        }
        primaryMarks.clear();

        // update node comment
        if ((comment != null && !comment.equals(node.comment)) || (comment == null && node.comment != null)) {
            // The current comment is stored in previousProperties for undo, and then the node's
            // comment becomes the board comment.
            node.previousProperties.comment = comment;
            comment = node.comment;
        }

        // later make labels
        refreshLabels(node);
    }

    // Nothing to do here: the loop in applyMove records and clears every primary mark, this
    // point's too, and removing one unrecorded would lose it when stepping back.
    void clearMarksAt(BoardPoint position) {
    }

    /**
     * Order matters: earlier labels are cleared before the current move and its variations are
     * labelled on top.
     */
    void refreshLabels(GameNode node) {
        labelSiblings(node);
        labelChildren(node);
        labelAncestors(node);

        // A pass has no point on the board, so labelling it would fail in labelOf.
        if (!node.getPosition().isPass()) {
            labelCurrentMove(node);
            labelVariations(node);
        }
    }

    void labelSiblings(GameNode node) {
        GameNode parent = node.getPreviousMoveNode();
        switch (promptMode) {
            case AlwaysPrompt:
                break;
            case VariationDiagram:

                // With one child there is no branch, so VariationDiagram shows nothing and
                // returns.
                if (parent.getChildren().size() > 1) {// if is branch?
                    // With exactly two variations, both sibling labels are refreshed here and the
                    // shared code below is skipped. With more than two, the break falls through to
                    // label only this node.
                    if (parent.getChildren().size() == 2) {// `variation count == 2`?
                        for (GameNode branch : parent.getChildren())
                            if (branch.hasMove() && !branch.getPosition().isPass()) {
                                // add LB at sibling current position
                                String label = "LB:" + labelOf(branch);
                                setPointLabel(parent, branch.getPosition(), label);

                                // remove node's LB in other sibling
                                if (branch != node)
                                    recordLabelChange(branch, node.getPosition(), null, label);
                            }
                        return;
                    }
                    break;// `variation count > 2`
                }

                return;
            case DoNotPrompt:
                return;
        }

        if (node.hasMove() && !node.getPosition().isPass()) {
            String label = "LB:" + labelOf(node);

            // Siblings only get relabelled when the move parent is also the direct parent. If a
            // setup node sits between them, nothing is labelled.
            if (node.parent == parent) {// one parent
                setPointLabel(parent, node.getPosition(), label);// LB at sibling

                // remove node's LB in parent's other children
                for (GameNode descendant : parent.getMoveDescendants())
                    if (!descendant.getPosition().isPass() && descendant != node)
                        recordLabelChange(descendant, node.getPosition(), null, label);
            }
        }
    }

    // labelOf(node) return node's label, depend on node's position in variations
    String labelOf(GameNode node) {
        if (node.hasMove() && !node.getPosition().isPass()) {
            GameNode ptr = node.parent;
            while (ptr != null) {// while not root
                // Nodes without a move are stepped over, so a move under a setup node takes its
                // index from the nearest move or root ancestor. For example, index 0 gives "@", 1
                // gives "a" and 26 gives "z".
                if (ptr.hasMove() || ptr.isRoot()) {// get ptr's branches, check node's index, to decide node's label
                    int index = ptr.getChildren().indexOf(node);
                    // If the node is not found, the search carries on with the same ptr, so this
                    // relies on node always being a child of ptr.
                    if (index == -1) {// no such node
                    } else if (index == 0) {
                        return "@";
                    } else if (index > 0 && index <= 26) {
                        return String.valueOf((char) ('a' + index - 1));
                    } else {
                        // More than 26 alternatives cannot be given a letter.
                        throw new IndexOutOfBoundsException("ptr超出a-z范围");
                    }
                } else {// ptr don't have stone move
                    node = ptr;
                    ptr = ptr.parent;
                }
            }
            // Reached only when no move or root ancestor exists.
            return "null";
        } else {
            throw new RuntimeException("is NOT standard or isPass");
        }
    }

    // ensure that pos has label L-label, if not, set it.
    void setPointLabel(GameNode node, BoardPoint pos, @Nullable String label) {
        // Nothing changes when the board already shows the same label, so the node history does
        // not build up duplicate entries.
        String oldLabel = secondaryMarks.getMarkLabel(pos);
        if ((oldLabel != null && !oldLabel.equals(label)) || (oldLabel == null && label != null)) {
            // This must run before setMarkLabel, so the old label is read from the board and not
            // overwritten first.
            recordLabelChange(node, pos, label, oldLabel);
            secondaryMarks.setMarkLabel(label, pos);
        }
    }

    // records the label change of pos on node and its properties, returns pos
    private static BoardPoint recordLabelChange(GameNode node, BoardPoint pos, @Nullable String label, @Nullable String oldLabel) {
        // The first change at a point on this node stores the new label for forward stepping and
        // the old one in previousProperties for stepping back.
        if (!node.secondaryMarks.hasMarkAt(pos)) {// add when no stone mark
            node.secondaryMarks.addMark(label, pos);
            node.previousProperties.secondaryMarks.addMark(oldLabel, pos);
        } else {// replace or remove mark
            String markLabel = node.previousProperties.secondaryMarks.getMarkLabel(pos);
            // If a later change brings back the label that was there before this node, both
            // records are dropped, since the node no longer changes that point.
            if ((markLabel != null && markLabel.equals(label)) || (markLabel == null && label == null)) {// to remove mark
                node.secondaryMarks.removeFirstMark(pos);
                node.previousProperties.secondaryMarks.removeFirstMark(pos);
            } else {// replace mark label
                // Only the forward label is replaced, so the first old label stays in place for
                // undo.
                node.secondaryMarks.setMarkLabel(label, pos);
            }
        }
        return pos;
    }

    private void labelChildren(GameNode node) {
        GameNode parent = node.getPreviousMoveNode();

        switch (promptMode) {
            case DoNotPrompt:
                break;
            case AlwaysPrompt:
                for (GameNode branch : parent.getChildren())
                    if (branch.hasMove() && !branch.getPosition().isPass())
                        setPointLabel(node, branch.getPosition(), null);
                break;
            case VariationDiagram:
                if (parent.getChildren().size() > 1) {// if is branch
                    for (GameNode branch : parent.getChildren())
                        if (branch.hasMove() && !branch.getPosition().isPass())
                            setPointLabel(node, branch.getPosition(), null);
                }
                break;
        }
    }

    private void labelAncestors(GameNode node) {
        GameNode parent = node.getMoveAncestor();
        if (parent != null && !parent.getPosition().isPass()) {
            switch (moveNumberMode) {
                case UseEmotion:
                case ShowLastMoveNumber:
                    // Only the previous move's number or mark is cleared; the other numbers stay.
                    setPointLabel(node, parent.getPosition(), null);
                    break;
                case None:
                    break;
                case ShowAllNumber:
                    // On a side branch, numbers from the shared line up to the branch point are
                    // cleared, so they do not mix with this branch's numbering.
                    if (node.isSideBranch())
                        for (GameNode ancestor : parent.getAncestorsUntilBranch())
                            if (ancestor.hasMove() && !ancestor.getPosition().isPass())
                                if (secondaryMarks.getMarkLabel(ancestor.getPosition()) != null)
                                    setPointLabel(node, ancestor.getPosition(), null);
                    break;
            }
        }
    }

    private void labelCurrentMove(GameNode node) {
        switch (moveNumberMode) {
            case UseEmotion:
                setPointLabel(node, node.getPosition(), "NORMAL");
                break;
            case None:
                break;
            case ShowLastMoveNumber:
                setPointLabel(node, node.getPosition(), "LB:" + node.getMoveNumber());
                break;
            case ShowAllNumber:
                // The number is written first, so that any number on a removed stone is cleared
                // below without touching this new one.
                setPointLabel(node, node.getPosition(), "LB:" + node.getMoveNumber());// LB before remove numbers

                if (node.moveInfo == null)
                    throw new NullPointerException("GameBoard::node.move");

                if (node.moveInfo.hasPrisoners()) {
                    if (node.moveInfo.prisoners == null)
                        throw new NullPointerException("GameBoard::node.move.prisoners");

                    for (BoardPoint pt : node.moveInfo.prisoners)// set all captured stones label to null
                        if (secondaryMarks.getMarkLabel(pt) != null)// remove all numbers labels
                            setPointLabel(node, pt, null);
                }
                break;
        }
    }

    private void labelVariations(GameNode node) {
        switch (promptMode) {
            case DoNotPrompt:
                break;
            case AlwaysPrompt:
                if (node.getChildren().size() > 0)
                    for (GameNode branch : node.getChildren())
                        if (branch.hasMove() && !branch.getPosition().isPass())
                            setPointLabel(node, branch.getPosition(), "LB:" + labelOf(branch));
                break;
            case VariationDiagram:
                if (node.getChildren().size() > 1)// if is branch
                    for (GameNode branch : node.getChildren())
                        if (branch.hasMove() && !branch.getPosition().isPass())// label all branches
                            setPointLabel(node, branch.getPosition(), "LB:" + labelOf(branch));
                break;
        }
    }

    /**
     * A change of mode rebuilds every label from the root. Setting the same mode again does
     * nothing.
     */
    public void setMoveNumberMode(BaseGame baseGame, MoveNumberMode newMode) {
        if (moveNumberMode != newMode) {
            moveNumberMode = newMode;
            refreshBoard(baseGame);
        }
    }

    //region ======================== refreshBoard

    // refresh labels in node subtree
    @Nullable
    MarkList rebuildLabels(GameNode node) {
        // labelize self
        if (node.hasMove()) {
            // Unlike refreshLabels, siblings are not relabelled here, because the recursion visits
            // each node in turn anyway.
            labelChildren(node);
            labelAncestors(node);

            if (!node.getPosition().isPass()) {
                labelCurrentMove(node);
                labelVariations(node);
            }
        } else {
            if (node.isRoot()) {
                labelVariations(node);
            }
        }

        MarkList currentLabels;
        // The board state seen at the current node is copied, so refreshBoard can show it after
        // the whole tree has been walked.
        if (node.isCurrentNode()) {
            currentLabels = new MarkList();
            currentLabels.addAll(secondaryMarks);
        } else {
            currentLabels = null;
        }

        if (node.getChildren().size() == 1) {// label first child
            MarkList found = rebuildLabels(node.getFirstChild());
            if (found != null) currentLabels = found;
        } else if (node.getChildren().size() != 0) {// labelize all children subtree
            // Each branch must start from the board as it was at the branch point. Without the
            // restore, labels from one branch would leak into the next.
            MarkList saves = new MarkList();
            saves.addAll(secondaryMarks);

            for (GameNode c : node.getChildren()) {
                if (node.getChildren().indexOf(c) > 0) {// restore labels saved before the branches
                    secondaryMarks.clear();
                    secondaryMarks.addAll(saves);
                }
                MarkList found = rebuildLabels(c);
                if (found != null) currentLabels = found;
            }
        }
        return currentLabels;
    }

    void refreshBoard(BaseGame game) {
        // Board and node records are wiped first, so the rebuild cannot pile on top of stale
        // entries.
        secondaryMarks.clear();
        clearLabels(game.getRoot());
        // A null result means the current node was never reached, and the board is then left with
        // no labels.
        MarkList tmp = rebuildLabels(game.getRoot());
        secondaryMarks.clear();
        if (tmp != null) {
            secondaryMarks.addAll(tmp);
        }
    }

    void clearLabels(GameNode node) {
        node.secondaryMarks.clear();
        node.previousProperties.secondaryMarks.clear();
        for (GameNode child : node.getChildren()) {
            clearLabels(child);
        }
    }

    //endregion ======================== refreshBoard

    //region ======================== fore/back step

    public void stepForward(GameNode next) {
        applyNextMove(next);
        // Marks are applied after the stones, because they are keyed to board points.
        applyProperties(next, this);
    }

    public void stepBackward(GameNode current) {
        applyCurrentMove(current);
        // Stepping back applies the previousProperties side, which holds the values that were
        // there before the node.
        applyProperties(current.previousProperties, this);
    }

    private void applyNextMove(GameNode next) {
        if (next.hasMove()) {
            if (next.moveInfo == null)
                throw new NullPointerException("GameBoard::next.move");
            redoMove(next.moveInfo);
        } else {
            applyNextPositions(next);
        }
    }

    private void applyCurrentMove(GameNode current) {
        if (current.hasMove()) {
            if (current.moveInfo == null)
                throw new NullPointerException("GameBoard::current.move");
            undoMove(current.moveInfo);
        } else {
            applyPreviousPositions(current);
        }
    }

    // put the setup stones of the node onto the board
    private void applyNextPositions(GameNode next) {
        for (Placement place : next.placements) {
            if (!place.position.isPass()) {
                setStone(place.position, place.color);
            }
        }
    }

    // restore the stones that were there before the node's setup
    private void applyPreviousPositions(GameNode current) {
        for (Placement place : current.placements) {
            if (!place.position.isPass()) {
                setStone(place.position, place.previousColor);
            }
        }
    }

    //endregion ======================== fore/back step
}
