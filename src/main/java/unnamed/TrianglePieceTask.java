/*
 * Asks the player to star every liberty of the triangle-marked stones. solve rejects a problem
 * with no "TR" marks or with one on an empty point. It then counts liberties for one black and one
 * white marked stone and unions them. The task finishes when the current node's "STAR" marks match
 * that count.
 */
package unnamed;

import java.util.ArrayList;

public class TrianglePieceTask extends PlainQuestion{
    private PointList blackLiberties = new PointList();
    private PointList whiteLiberties = new PointList();
    private PointList liberties = new PointList();
    TrianglePieceTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        ArrayList<Mark> list = session.getCurrent().marks.findMarksByLabel("TR");
        if(list.size() == 0){
            finishWithMessage("必须使用“三角形”标记标识双方的棋子");
            return;
        }
        for(Mark mark : list){
            if(session.getBoard().getStone(mark.position).isEmpty()){
                finishWithMessage("所有“三角形”都只能标记在棋子上");
                return;
            }
        }
        for(Mark mark : list){
            BoardPoint point = mark.position;
            if(session.getBoard().getStone(point).isBlack()){
                // The list is filled only while it is still empty, so normally the first marked
                // stone of each colour decides that colour's liberties.
                if(blackLiberties.size() == 0){
                    session.getBoard().countLibertiesInto(point, blackLiberties);
                }
            }else if(session.getBoard().getStone(point).isWhite()){
                if(whiteLiberties.size() == 0){
                    session.getBoard().countLibertiesInto(point, whiteLiberties);
                }
            }
        }
        liberties = blackLiberties.union(whiteLiberties);
        notifyAnswer();
    }
    @Override public void onPointClicked(BoardPoint point){
        // Targets are the liberties of the collected groups, so a stone point is rejected before
        // the check.
        if(session.getBoard().getStone(point).isStone()){
            showMessage("请点击标记棋子的气位");
        }else if(liberties.contains(point)){
            session.getCurrent().setMarkText("STAR", point);
            // The count comes from all "STAR" marks on the node, not from a list of clicks.
            if(session.getCurrent().marks.findMarksByLabel("STAR").size() == liberties.size()){
                setFinished(true);
            }
        }else{
            forbidPoint(point);
        }
    }
}
