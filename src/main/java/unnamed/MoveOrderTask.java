package unnamed;

public class MoveOrderTask extends PlainQuestion{
    MoveOrderTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        if(session.getCurrent().getFirstChild() == null){
            finishWithMessage("未指定答案的顺序");
        }else{
            notifyAnswer();
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        GameNode node = session.getCurrent().getFirstChild();
        if(node != null){
            // Only the first child's position is accepted; then the session steps forward and
            // finishes when no child remains.
            if(node.getPosition().equals(point)){
                session.stepForward();
                if(session.getCurrent().getFirstChild() == null){
                    setFinished(true);
                }
            }else{
                forbidPoint(point);
            }
        }
    }
}
