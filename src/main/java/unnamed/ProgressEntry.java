/*
 * Pairs a level and a problem number with a result that stays null until it is set.
 */
package unnamed;

// 一道题目的作答结果：关卡、题号（从1开始）与结果
public class ProgressEntry {
    public final LevelId level;
    public final int number;
    public JudgeResult result;

    public ProgressEntry(LevelId level, int number) {
        this.level = level;
        this.number = number;
    }
}
