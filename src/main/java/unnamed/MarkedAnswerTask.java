/*
 * Adds a first step to the plain question: the player must click the labelled stone whose label
 * matches the game result, and later clicks go to the parent's handling. solve checks that labels
 * exist, that at least one ends with the result, and that a move child follows. Only then does it
 * delegate to the parent's solve.
 */
package unnamed;

import java.util.ArrayList;

public class MarkedAnswerTask extends PlainQuestion{
    boolean answered = false;
    MarkedAnswerTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        ArrayList<Mark> list = session.getCurrent().marks.getLabelMarks();
        if(list.size() == 0){
            finishWithMessage("本类型的题目必须对棋子指定标记");
            return;
        }
        String response = session.getGameInfo().result;
        if(response != null){
            int count = 0;
            for(Mark mark : list){
                // A null label is skipped; a label counts when it ends with the result text.
                if(mark.label != null && mark.label.endsWith(response)){
                    count++;
                }
            }
            GameNode node = session.getCurrent().getFirstChild();
            if(count == 0){
                finishWithMessage("未找到标记为答案的棋子");
            }else if(node != null && node.hasMove()){
                answered = false;
                super.solve();
            }else{
                finishWithMessage("本类型的题目必须指定落子答案着手");
            }
        }else{
            finishWithMessage("本类型的题目必须指定答案字母");
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        if(!answered){
            String label = session.getCurrent().marks.getMarkLabel(point);
            if(!MarkList.isLabelMark(label)){
                showMessage("请点击标记的棋子");
            }else if(label.substring(3).equals(session.getGameInfo().result)){
                for(Mark mark : session.getCurrent().marks.getLabelMarks()){
                    if(mark.label != null && mark.label.substring(3).equals(session.getGameInfo().result)){
                        session.getCurrent().clearMark(mark.position);
                        session.getCurrent().setMarkText("GLAD", mark.position);
                    }
                }
                showMessage("做得好！请继续标出逃跑的位置。");
                // Once this is set, every later click goes to the parent's onPointClicked.
                answered = true;
            }else{
                forbidPoint(point);
            }
        }else{
            super.onPointClicked(point);
        }
    }
}
