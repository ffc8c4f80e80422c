/*
 * Keeps local account data in three places. Rows in SQLite's user_login_info table are keyed by
 * dz_id, the current user's id sits under "Current" in the file_user_ID prefs file, and per-user
 * prefs files are named by the user id plus a resource suffix for stage lock, game status and
 * problem status. UserStore ties these together: saving a user also makes it current. Removing one
 * deletes its row and clears its prefs files, and also resets the current pointer if that user was
 * current.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydador.go.app.R;

import java.util.ArrayList;
import java.util.List;

public class UserStore {
    public final UserLoginDao loginDao;
    public final CurrentUserStore currentUser;
    public final UserPrefs prefs;

    public UserStore(Context ctx) {
        loginDao = new UserLoginDao(ctx);
        currentUser = new CurrentUserStore(ctx);
        prefs = new UserPrefs(ctx);
    }

    /**
     * An existing row with the same id is left unchanged, so saving a known user only switches the
     * current id.
     */
    public  void saveUser(UserInfo user) {
        loginDao.insertIfMissing(user);
        currentUser.setCurrentUserId(user.accountId);
    }

    public void removeUser(String Id){
        loginDao.deleteIfExists(Id);
        // Resets the current pointer only when it names the removed user; the row and prefs are
        // removed either way.
        if (currentUser.getCurrentUserId().equals(Id)) {
            currentUser.setCurrentUserId("");
        }
        prefs.clearUserPrefs(Id);
    }

    public void updateUser(UserInfo user) {
        loginDao.onUserUpdated(user);
    }

    @Nullable
    public UserInfo findUser(String Id) {
        // If several rows share the id, the first one the cursor returned wins; no rows gives
        // null.
        List<UserInfo> users = loginDao.findUser(Id);
        return users.size() != 0 ? users.get(0) : null;
    }

    @Nullable
    public UserInfo getCurrentUser() {
        return findUser(currentUser.getCurrentUserId());
    }

    /**
     * Writes the stage number into the current user's stage-lock prefs under DIAMONDS_KEY,
     * overwriting the previous value.
     */
    public void saveCurrentStage(int stage){
        String userId = currentUser.getCurrentUserId();
        prefs.putStageValue(userId, stage);
    }
    public static class UserPrefs {
        private Context context;

        public UserPrefs(Context context) {
            this.context = context;
        }

        public void clearUserPrefs(String userId) {
            // Each of the three files is emptied, not deleted; apply() writes in the background,
            // so the clearing may not be on disk when this returns.
            context.getSharedPreferences(userId + context.getString(R.string.suffix_stage_lock), Context.MODE_PRIVATE).edit().clear().apply();
            context.getSharedPreferences(userId + context.getString(R.string.suffix_game_status), Context.MODE_PRIVATE).edit().clear().apply();
            context.getSharedPreferences(userId + context.getString(R.string.suffix_problem_status), Context.MODE_PRIVATE).edit().clear().apply();
        }

        public SharedPreferences getStageLockPrefs(String userId) {
            return context.getSharedPreferences(userId + context.getString(R.string.suffix_stage_lock), Context.MODE_PRIVATE);
        }

        public SharedPreferences getGameStatusPrefs(String userId) {
            return context.getSharedPreferences(userId + context.getString(R.string.suffix_game_status), Context.MODE_PRIVATE);
        }

        public SharedPreferences getProblemStatusPrefs(String userId) {
            return context.getSharedPreferences(userId + context.getString(R.string.suffix_problem_status), Context.MODE_PRIVATE);
        }
        public void putStageValue(String userId, int value) {
            // Stored as an int in the same file that holds the boolean unlock flags, so readers of
            // getStageLockPrefs see it alongside them.
            getStageLockPrefs(userId).edit().putInt(LevelId.DiamondStore.DIAMONDS_KEY, value).apply();
        }
    }

    public static class UserLoginDao {
        private UserLoginDbHelper helper;

        public UserLoginDao(Context context) {
            helper = new UserLoginDbHelper(context);
        }

        /**
         * Querying first means repeat calls for the same id insert at most one row through this
         * path.
         */
        public void insertIfMissing(UserInfo user) {
            List<UserInfo> users = queryUserById(user.accountId);
            if (users.size() == 0) {
                insertUser(user);
            }
        }


        public void deleteIfExists(String Id) {
            List<UserInfo> users = queryUserById(Id);
            if (users.size() != 0) {
                deleteUser(Id);
            }
        }

        public void onUserUpdated(UserInfo user) {
        }


        public List<UserInfo> findUser(String Id) {
            return queryUserById(Id);
        }

        public void insertUser(UserInfo user) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Values are bound to the nine placeholders in column order, the same order
            // queryUserById reads them back into UserInfo.
            db.execSQL(
                    "insert into user_login_info(dz_id, mask_password, name, email, gender, province, area, phone, qy_id) values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            user.accountId,
                            user.password,
                            user.realName,
                            user.email,
                            user.gender,
                            user.province,
                            user.region,
                            user.phone,
                            user.instituteId
                    }
            );
        }

        public void deleteUser(String Id) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("user_login_info", "dz_id=?", new String[]{Id});
        }

        /**
         * Overwrites password and phone for the given id only; no other column changes, and an
         * unknown id updates nothing.
         */
        public void updatePasswordAndPhone(String Id, String newPassword, String newPhone) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("update user_login_info set mask_password=?, phone=? where dz_id=?",
                    new Object[]{newPassword, newPhone ,Id});
        }

        public List<UserInfo> queryUserById(String Id) {
            List<UserInfo> users = new ArrayList<>();
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery(
                    "select dz_id, mask_password, name, email, gender, province, area, phone, qy_id from user_login_info where dz_id=?",
                    new String[]{Id}
            );
            // Column indexes 0 to 8 follow the select list and must stay aligned with the UserInfo
            // constructor's parameter order, which mirrors insertUser.
            while (cursor.moveToNext()) {
                UserInfo user = new UserInfo(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8)
                );
                users.add(user);
            }
            cursor.close();
            return users;
        }

        public List<UserInfo> queryAllUsers() {
            List<UserInfo> users = new ArrayList<>();
            SQLiteDatabase db = helper.getWritableDatabase();
            // The dz_id<>'' filter leaves out rows with an empty id, and by SQL rules also rows
            // with a NULL id.
            Cursor cursor = db.rawQuery(
                    "select dz_id, mask_password, name, email, gender, province, area, phone, qy_id from user_login_info where dz_id<>?",
                    new String[]{""}
            );
            while (cursor.moveToNext()) {
                UserInfo user = new UserInfo(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8)
                );
                users.add(user);
            }
            cursor.close();
            return users;
        }
        /**
         * Closes the helper's database; later DAO calls reopen it through getWritableDatabase.
         */
        public void closeDatabase() {
            helper.close();
        }

    }

    public static class CurrentUserStore {
        private Context context;

        public CurrentUserStore(Context context) {
            this.context = context;
        }
        public String getCurrentUserId() {
            // The file name comes from a string resource and the id is stored under "Current";
            // when nothing has been saved the id is empty.
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.file_user_ID), Context.MODE_PRIVATE);
            return prefs.getString("Current", "");
        }

        /**
         * apply() commits asynchronously, but a getCurrentUserId call in the same process sees the
         * new value at once.
         */
        public void setCurrentUserId(String userId) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.file_user_ID), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Current", userId);
            editor.apply();
        }
    }
}
