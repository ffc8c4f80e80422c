/*
 * Opens user_login.db at version 1 and, on first creation, adds one table of user profile text
 * fields keyed by an autoincrement id.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserLoginDbHelper extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "user_login.db";
	
	public UserLoginDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		
		// Column types containing CHAR get TEXT affinity in SQLite, so every field other than _id
		// is stored as text.
		db.execSQL("create table user_login_info("+
                "_id integer PRIMARY KEY AUTOINCREMENT, "+
                "dz_id char, "+
                "mask_password char, "+
                "name nchar, "+
                "email char, "+
                "gender nchar, "+
                "province nchar, "+
                "area nchar, "+
                "phone char, "+
                "qy_id char"+
                ")");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
