/*
 * Asks the player to mark every empty point next to the stones that carry a "NORMAL" mark. solve
 * collects those points into liberties, and each correct click adds a "STAR" mark until all are
 * marked, which finishes the task.
 */
package unnamed;

import java.util.ArrayList;

public class BlackPieceMarkTask extends Question implements PointListener, Solvable{
    ArrayList<BoardPoint> liberties = new ArrayList<>();
    ArrayList<BoardPoint> markedLiberties = new ArrayList<>();
    BlackPieceMarkTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        ArrayList<Mark> list = session.getCurrent().marks.findMarksByLabel("NORMAL");
        if(list.size() == 0){
            finishWithMessage("未设定标记的黑子");
        }else{
            for(Mark mark : list){
                for(BoardPoint point : mark.position.getNeighbours()){
                    // Neighbours that are off the board or occupied are skipped; the contains
                    // check keeps a point shared by two marked stones from being counted twice.
                    if(session.getBoard().isOnBoard(point) && session.getBoard().getStone(point).isEmpty()){
                        if(!liberties.contains(point)){
                            liberties.add(point);
                        }
                    }
                }
            }
            notifyAnswer();
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        if(liberties.contains(point) && session.getBoard().getStone(point).isEmpty()){
            // A second click on a marked point does nothing, so the marked count cannot exceed
            // liberties.size().
            if(!markedLiberties.contains(point)){
                markedLiberties.add(point);
                session.getCurrent().setMarkText("STAR", point);
                if(markedLiberties.size() == liberties.size()){
                    setFinished(true);
                }
            }
        }else{
            forbidPoint(point);
        }
    }
}
