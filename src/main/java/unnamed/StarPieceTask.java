/*
 * Asks the player to mark every empty point where a black or white stone played there would be
 * left with one liberty, as solve finds them. Each correct click adds a "STAR" mark, repeat clicks
 * are ignored, and the task finishes once all candidates are marked.
 */
package unnamed;

import java.util.ArrayList;

public class StarPieceTask extends Question implements PointListener, Solvable{
    ArrayList<BoardPoint> starCandidates = new ArrayList<>();
    ArrayList<BoardPoint> markedStars = new ArrayList<>();
    StarPieceTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        for(BoardPoint point : session.getBoard().listPoints()){
            if(session.getBoard().getStone(point).isEmpty()){
                // An empty point qualifies when a stone of either colour played there would have
                // one liberty left, i.e. it is the other side's tiger mouth.
                if(session.getBoard().tryPlay(Stone.BLACK, point) == 1 || session.getBoard().tryPlay(Stone.WHITE, point) == 1){
                    starCandidates.add(point);
                }
            }
        }
        notifyAnswer();
    }
    @Override public void onPointClicked(BoardPoint point){
        // Occupied points get a retry message, and empty points outside the candidates are
        // forbidden.
        if(!session.getBoard().getStone(point).isEmpty()){
            showMessage("这里已经有棋子了，请重试！");
        }else if(starCandidates.contains(point)){
            if(!markedStars.contains(point)){
                markedStars.add(point);
                session.getCurrent().setMarkText("STAR", point);
                // With no candidates, no click reaches this finish, because every empty point is
                // then forbidden.
                if(markedStars.size() == starCandidates.size()){
                    setFinished(true);
                }
            }
        }else{
            forbidPoint(point);
        }
    }
}
