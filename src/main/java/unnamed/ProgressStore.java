/*
 * Keeps an in-memory list of per-problem results for every level. load fills it from the
 * problem-status preferences and must run before any other method. Queries filter the list by
 * level, while setResult updates it and writes through to preferences under keys of the form
 * stage-section-subSection:number. nextUnlocked reads the list to decide which problem opens next.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

// 记录各关卡中每道题目的作答结果（Right、Wrong、None），并保存在偏好设置中
final public class ProgressStore {
    /**
     * Single shared instance; load refills it and returns it.
     */
    public static ProgressStore INSTANCE = new ProgressStore();
    private ArrayList<ProgressEntry> entries;

    public static ProgressStore load(Context context) {
        final Map<String, ?> map = new UserStore.UserPrefs(context).getProblemStatusPrefs("").getAll();
        INSTANCE.parseEntries(map);
        return INSTANCE;
    }

    private ProgressStore() {
    }

    private void parseEntries(Map<String, ?> map) {
        entries = new ArrayList<>();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            // Example: key 1-2-3:4 splits into level (1,2,3) and problem 4. Keys of other shapes
            // are skipped. A non-numeric number, an unknown result name or a non-string value
            // throws.
            final String[] keys = e.getKey().split(":");
            if (keys.length == 2) {
                final String[] tuple = keys[0].split("-");
                int    number    = Integer.parseInt(keys[1]);
                if (tuple.length == 3) {
                    final LevelId level  = LevelId.fromStrings(tuple[0], tuple[1], tuple[2]);
                    final String  result = (String)e.getValue();
                    final ProgressEntry entry = new ProgressEntry(level, number);
                    entry.result = JudgeResult.valueOf(result);
                    entries.add(entry);
                }
            }
        }
    }

    ArrayList<ProgressEntry> entriesFor(LevelId level) {
        ArrayList<ProgressEntry> ret = new ArrayList<>();
        for (final ProgressEntry entry : entries) {
            if (entry.level.equals(level)) {
                ret.add(entry);
            }
        }
        return ret;
    }

    void ensureEntries(LevelId level) {
        final ArrayList<ProgressEntry> filtered = entriesFor(level);
        // Only when a level has no entries at all, this adds problems 1..n marked Right, in memory
        // only, without saving them.
        if (filtered.size() == 0)
        {
            final int n = SectionUtils.INSTANCE.getProblemCount(level);
            int i = 0;
            for (; i < n; ++i)
            {
                final ProgressEntry entry = new ProgressEntry(level, i + 1);
                entry.result = JudgeResult.Right;
                entries.add(entry);
            }
        }
    }

    /// 返回下一道可解锁题目的编号，不满足条件时返回-1
    public int nextUnlocked(LevelId level) {
        final ArrayList<ProgressEntry> filtered = entriesFor(level);
        // No recorded answers means problem 1 comes next.
        if (filtered.size() == 0) {
            return 1;
        }
        // 排序使用比较器
        Collections.sort(filtered, new Comparator(){
            @Override
            public int compare(Object o1, Object o2) {
                return compareNumbers((ProgressEntry)o1, (ProgressEntry)o2);
            }
            public int compareNumbers(ProgressEntry x, ProgressEntry y) {
                return x.number - y.number;
            }
        });
        // 编号须从1开始连续且全部答对，才解锁下一题
        ProgressEntry first = filtered.get(0);
        if (first.number != 1){
            return -1;
        }
        // Example with 10 problems: 1, 2 and 3 all Right give 4. Entries 1 and 3 give -1 for the
        // gap, and a Wrong anywhere gives -1. Entries 1..10 all Right also give -1, since 11
        // exceeds the count. A repeated number breaks the sequence too.
        for (final ProgressEntry entry : filtered) {
            if (entry.result != JudgeResult.Right) {
                return -1;
            }
            if (entry != first) {
                if (entry.number - first.number != 1)
                {
                    return -1;
                }
                first = entry;
            }
        }
        int next = first.number + 1;
        return (next > countProblems(level)) ? -1 : next;
    }

    public JudgeResult getResult(LevelId level, int number) {
        for (ProgressEntry entry : entriesFor(level)) {
            if (entry.number == number) {
                return entry.result;
            }
        }
        // A problem that was never answered reports None rather than null.
        return JudgeResult.None;
    }

    public void setResult(Context context,
                          LevelId level, int number, JudgeResult result) {
        SharedPreferences prefs   = new UserStore.UserPrefs(context).getProblemStatusPrefs("");
        final String      key     = level.stage + "-" + level.section + "-" + level.subSection + ":" + number;
        // 已答对的题目不再改变结果
        for (final ProgressEntry entry : entriesFor(level)) {
            if (entry.number == number) {
                if (entry.result != JudgeResult.Right) {
                    entry.result = result;
                    // 未答对过的题目，在此保存状态
                    saveValue(prefs, key, result.toString());
                }
                return;
            }
        }
        // 存储该题的状态
        final ProgressEntry entry = new ProgressEntry(level, number);
        entry.result = result;
        entries.add(entry);
        // 新增该题记录并保存
        saveValue(prefs, key, result.toString());
    }

    private void saveValue(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply queues the write asynchronously; the in-memory entry already reflects the change.
        editor.apply();
    }

    public int countRight(LevelId level) {
        int ret = 0;
        for (final ProgressEntry entry : entriesFor(level)) {
            // Problems without an entry count as neither right nor wrong.
            ret = (entry.result == JudgeResult.Right) ? (ret + 1) : ret;
        }
        return ret;
    }

    public int countWrong(LevelId level) {
        int ret = 0;
        for (final ProgressEntry entry : entriesFor(level)) {
            ret = (entry.result == JudgeResult.Wrong) ? (ret + 1) : ret;
        }
        return ret;
    }

    public int countProblems(LevelId level) {
        // The total comes from section metadata rather than from recorded entries, so it includes
        // unanswered problems.
        return SectionUtils.INSTANCE.getProblemCount(level);
    }
}
