/*
 * Runs a move-answer problem. solve checks that the current node has answer children and, while
 * enabled, that at least one child leads to a correct line. It then shows the problem through
 * notifyAnswer. Each click is tried as a stone of the colour to play and must match a child move.
 * A match advances the session along that branch, and the end of the line decides success or
 * failure. hasCorrectBranch judges a subtree recursively, and collectLeafMoves uses it to gather
 * the end nodes of correct lines.
 */
package unnamed;

import java.util.ArrayList;

public class AnswerMoveTask extends Question implements PointListener, Solvable{
    AnswerMoveTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        if(callback != null){
            session.updateMoveNumberDisplay();
        }
        if(session.getCurrent().getFirstChild() == null){
            finishWithMessage("本类型的题目需要指定答案着手");
        }else{
            // A game result of "NoResponse" turns off the branch check below. In onPointClicked it
            // also lets clicks through for either colour and makes a pass-ending verdict depend on
            // who played last.
            if("NoResponse".equals(session.getGameInfo().result)){
                enabled = false;
            }
            if(enabled){
                boolean hasBranch = false;
                for(GameNode child : session.getCurrent().getChildren()){
                    if(hasCorrectBranch(child)){
                        hasBranch = true;
                        break;
                    }
                }
                if(!hasBranch){
                    finishWithMessage("本类型的题目需要指定答案着手");
                    return;
                }
            }
            notifyAnswer();
        }
    }
    //递归检查子节点，结果取决于本节点（或其上一手）的落子方
    static boolean hasCorrectBranch(GameNode node){
        boolean result = false;
        for(int i = 0; i < node.getChildren().size(); i++){
            if(hasCorrectBranch(node.getChildren().get(i))){
                // A node's colour comes from its own move, or from its nearest move ancestor when
                // it has none. A white node is correct when any child is correct. A black node is
                // correct only when every child is, so a childless black node counts as correct
                // and a childless white one does not.
                if(node.hasMove() ? node.getPlayer().isWhite() : node.getMoveAncestor().getPlayer().isWhite()){
                    return true;
                }
            }else if(node.hasMove() ? node.getPlayer().isBlack() : node.getMoveAncestor().getPlayer().isBlack()){
                return result;
            }
        }
        result = node.hasMove() ? node.getPlayer().isBlack() : node.getMoveAncestor().getPlayer().isBlack();
        return result;
    }
    @Override public void onPointClicked(BoardPoint point){
        // Clicks are handled only on black's turn, unless the branch check was turned off in
        // solve.
        if(session.getColorToPlay() == CellType.Black || !enabled){
            if(tryPlay(new Stone(session.getColorToPlay()), point)){
                // A legal play that matches no child move is rejected through forbidPoint.
                int index = session.getCurrent().indexOfChildWithMove(point);
                if(index < 0){
                    forbidPoint(point);
                }else{
                    session.selectBranch(index);
                    if(callback != null){
                        callback.onStep();
                    }
                    if(session.getCurrent().getFirstChild() == null){
                        session.getCurrent().setMarkText("GLAD", point);
                        setFinished(true);
                    }else if(session.getCurrent().getFirstChild().getPosition().isPass() && session.getCurrent().getFirstChild().getFirstChild() == null){
                        session.stepForward();
                        if(enabled || session.getCurrent().getPlayer().isWhite()){
                            session.getCurrent().setMarkText("SAD", point);
                            setFinished(false);
                        }else{
                            session.getCurrent().setMarkText("GLAD", point);
                            setFinished(true);
                        }
                    }else{
                        // The line goes on, so notifyAnswer runs again at the new node, followed
                        // by onContinue when enabled.
                        notifyAnswer();
                        if(enabled && callback != null){
                            callback.onContinue();
                        }
                    }
                }
            }
        }
    }
    /**
     * Depth first, gathers the childless nodes reached only through children that hasCorrectBranch
     * accepts; an incorrect child prunes its whole subtree.
     */
    static ArrayList<GameNode> collectLeafMoves(GameNode node){
        ArrayList<GameNode> result = new ArrayList<>();
        for(GameNode child : node.getChildren()){
            if(hasCorrectBranch(child)){
                if(!child.hasChildren()){
                    result.add(child);
                }else{
                    for(GameNode leaf : collectLeafMoves(child)){
                        result.add(leaf);
                    }
                }
            }
        }
        return result;
    }
}
