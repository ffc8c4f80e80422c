package unnamed;

public class ShowAllNumberTask extends Question implements PointListener, Solvable{
    @Nullable MarkSolver solver;
    ShowAllNumberTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        // When the current node has children, all move numbers are shown before notifying, then
        // the session goes forward to the end of the line, so the marks checked below come from
        // its last node.
        if(session.getCurrent().hasChildren()){
            session.setMoveNumberMode(MoveNumberMode.ShowAllNumber);
            notifyAnswer();
            session.forwardToEnd();
        }else{
            session.setMoveNumberMode(MoveNumberMode.None);
            notifyAnswer();
        }
        // Without triangle marks there is nothing to match clicks against, so the task finishes
        // instead of creating a solver.
        if(!session.getCurrent().marks.hasTriangleMarks()){
            finishWithMessage("没有找到答案的标记");
        }else{
            solver = new MarkSolver(this, session.getCurrent());
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        // solver stays null when solve() finished early, so clicks are then ignored.
        if(solver != null){
            solver.onPointClicked(point);
        }
    }
}
