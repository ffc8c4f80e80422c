/*
 * Runs a two-stage escape task. solve takes every black stone with one liberty as a target, and
 * the player marks each one with "SAD". The player then plays black at the escape point. That move
 * is applied to the current node, every target is re-marked "GLAD" and the task finishes; with no
 * such stone, the task ends with a message.
 */
package unnamed;

import java.util.ArrayList;

public class EscapeRouteTask extends Question implements PointListener, Solvable{
    ArrayList<BoardPoint> targetPoints = new ArrayList<>();
    ArrayList<BoardPoint> escapePoints = new ArrayList<>();
    ArrayList<BoardPoint> markedPoints = new ArrayList<>();
    EscapeRouteTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        // Every black point whose chain has a single liberty is a target; escapePoints keeps each
        // distinct last liberty once, and only its first entry is accepted later.
        for(BoardPoint point : session.getBoard().listPoints()){
            if(session.getBoard().getStone(point).isBlack()){
                PointList liberties = session.getBoard().getLibertyPoints(point);
                if(liberties.size() == 1){
                    targetPoints.add(point);
                    if(!escapePoints.contains(liberties.get(0))){
                        escapePoints.add(liberties.get(0));
                    }
                }
            }
        }
        if(escapePoints.isEmpty()){
            finishWithMessage("无法识别逃跑的位置");
        }else{
            notifyAnswer();
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        // The stage is chosen by count: until every target is marked, clicks are matched against
        // targetPoints, and afterwards against escapePoints.
        if(markedPoints.size() < targetPoints.size()){
            // A repeat click on a marked target is ignored, so markedPoints holds no duplicates.
            if(targetPoints.contains(point)){
                if(!markedPoints.contains(point)){
                    markedPoints.add(point);
                    session.getCurrent().setMarkText("SAD", point);
                    if(markedPoints.size() == targetPoints.size()){
                        showMessage("做得好！请继续标出逃跑的位置。");
                    }
                }
            }else if(session.getBoard().getStone(point).isEmpty()){
                showMessage("这里没有棋子，请重试！");
            }else{
                forbidPoint(point);
            }
        }else if(escapePoints.get(0).equals(point)){
            Question.applyMove(session.getCurrent(), point, Stone.BLACK);
            session.getCurrent().setMarkText("GLAD", point);
            for(BoardPoint p : targetPoints){
                session.getCurrent().clearMark(p);
                session.getCurrent().setMarkText("GLAD", p);
            }
            setFinished(true);
        }else{
            forbidPoint(point);
        }
    }
}
