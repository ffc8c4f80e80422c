/*
 * Decides whether a numbered stage can be opened. A stage is open only when it is unlocked in the
 * stage-lock prefs and is also free, meaning it is one of stages 1 to 6 or a file for it exists in
 * the app's external files directory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydador.go.app.R;

import java.io.File;

public class StageAccess {
    private static final int STATUS_MISSING = 1;       // 文件不存在
    private static final int STATUS_PENDING = 2;
    private static final int STATUS_NO_STORAGE = 3;   // 无法访问存储
    private static final int STATUS_AVAILABLE = 4;     // 文件存在

    private Context context;
    public StageAccess(Context ctx) {
        this.context = ctx;
    }

    public boolean canAccessStage(int stage) {
        return isStageUnlocked(stage) && isStageFree(stage);
    }
    public boolean isStageUnlocked(int stage) {
        return isStagePurchased(stage);
    }

    private boolean isStagePurchased(int stage) {
        UserStore.UserPrefs prefs = new UserStore.UserPrefs(context);
        SharedPreferences stageLockPrefs = prefs.getStageLockPrefs("");

        String[] cfgList = context.getResources().getStringArray(R.array.stage_series);
        // Stages are 1-based into stage_series, so stage 1 reads entry 0; stage 0 or one past the
        // end of the array returns false. The "合订版" flag unlocks every stage in range.
        if (stage >= 1 && stage - 1 < cfgList.length) {
            String sid = cfgList[stage - 1];
            return stageLockPrefs.getBoolean(sid, false)
                    || stageLockPrefs.getBoolean("合订版", false);
        }
        return false;
    }

    public boolean isStageFree(int stage) {

        // Stage 3 is free outright; stage 7 is free only if the file exists, and missing external
        // storage counts as not free.
        return stage >= 1 && stage <= 6 ||
                getStageFileStatus(stage) == STATUS_AVAILABLE;
    }
    private int getStageFileStatus(int stage) {
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            return STATUS_NO_STORAGE;
        }
        File levelFile = new File(baseDir.getAbsolutePath() + File.separator + getStageFileName(stage));
        return levelFile.exists() ? STATUS_AVAILABLE : STATUS_MISSING;
    }
    private String getStageFileName(int stage) {
        return "xxx.sgf";
    }
}
