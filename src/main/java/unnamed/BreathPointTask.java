/*
 * Runs a two-stage task. solve finds every white stone with exactly one liberty. The player first
 * marks each of them with "SAD", then clicks the remaining liberty to finish. Once the marked
 * count reaches the number of candidates, clicks are judged against breathPoint instead.
 */
package unnamed;

import java.util.ArrayList;

public class BreathPointTask extends Question implements PointListener, Solvable{
    ArrayList<BoardPoint> whiteCandidates = new ArrayList<>();
    ArrayList<BoardPoint> markedWhites = new ArrayList<>();
    /**
     * PASS is the sentinel for "no breath point found"; each white stone with a single liberty
     * overwrites it, so the last one found wins.
     */
    BoardPoint breathPoint = BoardPoint.PASS;
    BreathPointTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        for(BoardPoint point : session.getBoard().listPoints()){
            if(session.getBoard().getStone(point).isWhite()){
                PointList liberties = session.getBoard().getLibertyPoints(point);
                if(liberties.size() == 1){
                    whiteCandidates.add(point);
                    breathPoint = liberties.get(0);
                }
            }
        }
        // With no white stone in atari, breathPoint stays PASS and the task ends with a message
        // instead of notifying.
        if(breathPoint.isPass()){
            finishWithMessage("无法识别气位点");
        }else{
            notifyAnswer();
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        // A point already marked is ignored in both stages.
        if(!markedWhites.contains(point)){
            if(markedWhites.size() < whiteCandidates.size()){
                if(whiteCandidates.contains(point)){
                    if(!markedWhites.contains(point)){
                        markedWhites.add(point);
                        session.getCurrent().setMarkText("SAD", point);
                        if(markedWhites.size() == whiteCandidates.size()){
                            showMessage("做得好！请继续标出吃掉白棋的位置。");
                        }
                    }
                }else if(session.getBoard().getStone(point).isWhite()){
                    forbidPoint(point);
                }else{
                    showMessage("这个位置没有白子，请重试！");
                }
            }else if(breathPoint.equals(point)){
                session.findOrCreateChild(point);
                session.getCurrent().setMarkText("GLAD", point);
                setFinished(true);
            }else{
                forbidPoint(point);
            }
        }
    }
}
