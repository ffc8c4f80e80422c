package unnamed;

import java.util.ArrayList;

public class StarPieceTask extends Question implements PointListener, Solvable{
    ArrayList<Point2> starCandidates = new ArrayList<>();
    ArrayList<Point2> markedStars = new ArrayList<>();
    StarPieceTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        for(Point2 point : session.getBoard().listPoints()){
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
    @Override public void onPointClicked(Point2 point){
        if(!session.getBoard().getStone(point).isEmpty()){
            showMessage("这里已经有棋子了，请重试！");
        }else if(starCandidates.contains(point)){
            if(!markedStars.contains(point)){
                markedStars.add(point);
                session.getCurrent().setMarkText("STAR", point);
                // Finishes once every candidate has been starred, in any order.
                if(markedStars.size() == starCandidates.size()){
                    setFinished(true);
                }
            }
        }else{
            forbidPoint(point);
        }
    }
}
