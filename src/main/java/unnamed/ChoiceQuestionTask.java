/*
 * Extends the move-answer task with a multiple-choice question asked after the correct line is
 * played. solve parses the comment of every correct leaf with parseQuestion, checking it against
 * the game result letter. onPointClicked is ignored while busy. The first successful setFinished
 * shows the question's first line and passes the remaining option lines to the callback instead of
 * finishing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public class ChoiceQuestionTask extends AnswerMoveTask{
    boolean busy = false;
    ArrayList<String> questionLines = new ArrayList<>();
    /**
     * Returns null on success and otherwise an error message; lines is filled only when every
     * check passes.
     */
    @Nullable static String parseQuestion(@Nullable String info, @Nullable String ans, ArrayList<String> lines){
        String result = null;
        // The answer is upper-cased before the check, so "b" passes; a null answer or anything but
        // A, B or C fails.
        if(ans == null || !Arrays.asList("A", "B", "C").contains(ans.toUpperCase())){
            result = "选择题的答案必须是“A”、“B”、“C”";
        }else{
            ans = ans.toUpperCase();
            if(info == null || info.length() == 0){
                result = "没有指定问题的内容";
            }else{
                ArrayList<String> content = new ArrayList<>();
                // Lines are split on CRLF only and blank lines are dropped; entry 0 is the
                // question and the entries after it are the options.
                for(String item : info.split("\r\n")){
                    if(item.trim().length() != 0){
                        content.add(item);
                    }
                }
                boolean formatValid = (content.size() == 3 || content.size() == 4);
                // Each option must start with its letter followed by a character that is not a
                // letter or digit, so "A. five" passes while "Apple" and a bare "A" fail. The &&
                // chain stops at the first failure, so get(3) is read only when four entries
                // exist.
                formatValid = formatValid && content.get(1).startsWith("A") && content.get(1).length() > 1 && !Character.isLetterOrDigit(content.get(1).charAt(1));
                formatValid = formatValid && content.get(2).startsWith("B") && content.get(2).length() > 1 && !Character.isLetterOrDigit(content.get(2).charAt(1));
                formatValid = formatValid && (content.size() != 4 || content.get(3).startsWith("C") && content.get(3).length() > 1 && !Character.isLetterOrDigit(content.get(3).charAt(1)));
                if(!formatValid){
                    result = "题目具有不可识别的格式";
                }else{
                    // With only options A and B, an answer of C is rejected.
                    if(content.size() == 3 && "C".equals(ans)){
                        result = "没有指定 “C” 的题目内容";
                    }else{
                        for(String item : content){
                            lines.add(item);
                        }
                    }
                }
            }
        }
        return result;
    }
    ChoiceQuestionTask(GameRecord record){
        super(record);
    }
    @Override public void solve(){
        if(session.getCurrent().comment != null){
            for(GameNode leaf : collectLeafMoves(session.getCurrent())){
                String result;
                // Each leaf is parsed into a fresh list, so questionLines keeps the last leaf's
                // content.
                questionLines = new ArrayList<>();
                // The first leaf whose comment fails to parse ends the task with that error
                // message.
                if((result = parseQuestion(leaf.comment, session.getGameInfo().result, questionLines)) != null){
                    finishWithMessage(result);
                    return;
                }
            }
            busy = false;
            notifyAnswer();
        }else{
            finishWithMessage("没有指定问题的内容");
        }
    }
    @Override public void onPointClicked(BoardPoint point){
        if(!busy){
            super.onPointClicked(point);
        }
    }
    @Override public void setFinished(boolean result){
        // The first success sets busy, so later clicks are dropped and any further setFinished
        // call goes to the parent. With no comment, the inner setFinished(true) takes that path at
        // once and finishes normally.
        if(!busy && result){
            busy = true;
            if(getComment() != null){
                showMessage(questionLines.remove(0));
                if(callback != null){
                    callback.onOptions(questionLines);
                }
            }else{
                setFinished(true);
            }
        }else{
            super.setFinished(result);
        }
    }
}
