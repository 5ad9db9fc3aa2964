/*
 * Process-wide store that checks for and records log entries by trace id in the database opened
 * through LogDatabaseHelper. init must run first: until it does, logDao is null, so contains
 * returns false and save does nothing. contains and save are synchronized on the instance, so a
 * lookup and an insert never interleave.
 */
package app.logdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.fileutil.Logger;
import model.LogEntry;
import dao.LogDao;

public class LogStore {
    private SQLiteDatabase database;
    private LogDao logDao;

    private LogStore() {

    }

    private static volatile LogStore instance;

    /**
     * Double-checked locking; the volatile field lets other threads see the finished instance
     * without taking the lock.
     */
    public static LogStore getInstance() {
        if (instance == null) {
            synchronized (LogStore.class) {
                if (instance == null) {
                    instance = new LogStore();
                }
            }
        }
        return instance;
    }

    public synchronized boolean contains(String traceId) {
        if (logDao != null) {
            return logDao.exists(database, traceId);
        }
        return false;
    }


    public synchronized void save(LogEntry logEntry) {
        if (logDao != null) {
            logDao.insert(database, logEntry);
        }
    }

    /**
     * Not synchronized. A failure to open is logged, not thrown, and logDao is assigned either
     * way, so later calls reach LogDao even if database stayed null.
     */
    public void init(Context ctx) {
        try {
            LogDatabaseHelper openHelper = new LogDatabaseHelper(ctx);
            database = openHelper.getWritableDatabase();
        } catch (Throwable e) {
            Logger.log(e);
        }

        logDao = new LogDao();
    }

}
