/*
 * Opens the SQLite log database at version 1 and, when the database is first created, hands table
 * setup to LogDao.createTable.
 */
package app.logdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.openadsdk.api.plugin.i_2;

import dao.LogDao;

public class LogDatabaseHelper extends SQLiteOpenHelper {
    public LogDatabaseHelper(Context ctx) {
        // The file name and version 1 here decide which database is opened and when onCreate or
        // onUpgrade runs.
        super(new i_2(ctx), "npth_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogDao logDao = new LogDao();
        logDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
