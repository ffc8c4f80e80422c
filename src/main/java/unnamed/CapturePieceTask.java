/*
 * Runs a two-stage capture task. solve records every stone with a single liberty as a MoveNode
 * pair, and records the last liberty of each white one as a target. The player first clicks each
 * recorded stone to mark it "SAD", then plays black on any target. That move is applied to the
 * current node, recorded stones still black are re-marked "GLAD", and the task finishes.
 */
package unnamed;

import java.util.ArrayList;

public class CapturePieceTask extends Question implements PointListener, Solvable{
    ArrayList<MoveNode> capturePairs = new ArrayList<>();
    ArrayList<BoardPoint> capturableTargets = new ArrayList<>();
    ArrayList<BoardPoint> markedCaptures = new ArrayList<>();
    CapturePieceTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        for(BoardPoint point : session.getBoard().listPoints()){
            Stone stone = session.getBoard().getStone(point);
            if(!stone.isEmpty()){
                PointList liberties = session.getBoard().getLibertyPoints(point);
                // Stones of both colours in atari are collected, but only white ones are valid capture
                // targets for the second click.
                if(liberties.size() == 1){
                    capturePairs.add(new MoveNode(stone, point));
                    if(stone.isWhite() && !capturableTargets.contains(liberties.get(0))){
                        capturableTargets.add(liberties.get(0));
                    }
                }
            }
        }
        notifyAnswer();
    }
    @Override public void onPointClicked(BoardPoint point){
        // The first stage lasts while fewer stones are marked than pairs recorded; because the
        // pairs include black stones in atari, those must be marked too.
        if(markedCaptures.size() < capturePairs.size()){
            if(session.getBoard().getStone(point).isEmpty()){
                showMessage("这里没有棋子，请重试！");
            }else{
                MoveNode mover = null;
                // Linear search for the pair at this point; a point appears at most once because
                // listPoints is iterated once.
                for(MoveNode pair : capturePairs){
                    if(pair.position.equals(point)){
                        mover = pair;
                        break;
                    }
                }
                if(mover != null){
                    // Repeat clicks on a marked stone are ignored, so markedCaptures holds no
                    // duplicates and the count can reach capturePairs.size() exactly.
                    if(!markedCaptures.contains(point)){
                        markedCaptures.add(point);
                        session.getCurrent().setMarkText("SAD", point);
                        if(markedCaptures.size() == capturePairs.size()){
                            showMessage("做得好！请继续标出吃掉白棋的位置。");
                        }
                    }
                }else{
                    forbidPoint(point);
                }
            }
        }else if(capturableTargets.contains(point)){
            Question.applyMove(session.getCurrent(), point, Stone.BLACK);
            session.getCurrent().setMarkText("GLAD", point);
            for(MoveNode pair : capturePairs){
                BoardPoint target = pair.position;
                // Only pairs whose point still holds a black stone after the move have their mark
                // cleared and replaced.
                if(session.getBoard().getStone(target).isBlack()){
                    session.getCurrent().clearMark(target);
                    session.getCurrent().setMarkText("GLAD", target);
                }
            }
            setFinished(true);
        }else{
            forbidPoint(point);
        }
    }
}
