/*
 * Asks the player to mark every white stone for which captured.countNear returns 0, where captured
 * holds the points marked "SAD" on the current node. Each correct click adds a "NORMAL" mark, and
 * marking all candidates finishes the task.
 */
package unnamed;

import java.util.ArrayList;

public class WhitePieceMarkTask extends Question implements PointListener, Solvable{
    ArrayList<BoardPoint> whiteCandidates = new ArrayList<>();
    ArrayList<BoardPoint> markedWhites = new ArrayList<>();
    WhitePieceMarkTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        PointList captured = new PointList();
        ArrayList<Mark> list = session.getCurrent().marks.findMarksByLabel("SAD");
        if(list.size() == 0){
            finishWithMessage("题目必须使用大哭的标记来表示被提的黑子");
        }else{
            for(Mark mark : list){
                captured.add(mark.position);
            }
            for(BoardPoint point : session.getBoard().listPoints()){
                if(session.getBoard().getStone(point).isWhite()){
                    if(captured.countNear(point) == 0){
                        whiteCandidates.add(point);
                    }
                }
            }
            notifyAnswer();
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        // A repeat click on a marked stone is ignored, non-white points get a retry message, and
        // white stones outside the candidates are forbidden.
        if(!markedWhites.contains(point)){
            if(!session.getBoard().getStone(point).isWhite()){
                showMessage("这个位置没有白子，请重试！");
            }else if(whiteCandidates.contains(point)){
                if(!markedWhites.contains(point)){
                    markedWhites.add(point);
                    session.getCurrent().setMarkText("NORMAL", point);
                    // With no candidates, no click finishes the task, because every white stone is
                    // then forbidden.
                    if(markedWhites.size() == whiteCandidates.size()){
                        setFinished(true);
                    }
                }
            }else{
                forbidPoint(point);
            }
        }
    }
}
