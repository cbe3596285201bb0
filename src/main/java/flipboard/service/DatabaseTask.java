package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One unit of work on a table of the users database. FlipboardManager.runTask sets database and
 * table, runs perform inside a transaction and then finish. The readers get columns of the
 * current row of dbCursor by name.
 */
public abstract class DatabaseTask {
    public SQLiteDatabase database;
    public String table;
    public Cursor dbCursor;

    public abstract void perform();

    /**
     * Runs after the transaction has ended, whether perform threw or not. Closes the cursor.
     */
    public void finish() {
        if (dbCursor != null) {
            dbCursor.close();
            dbCursor = null;
        }
    }

    /**
     * Counts the rows of table matching the selection.
     */
    public final int query(String selection, String[] selectionArgs) {
        Cursor c = database.query(table, new String[]{"count(*)"}, selection, selectionArgs, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Runs a raw query; the rows are then read through dbCursor.
     */
    public final void executeQuery(String sql, String[] selectionArgs) {
        if (dbCursor != null) {
            dbCursor.close();
        }
        dbCursor = database.rawQuery(sql, selectionArgs);
    }

    /**
     * Selects rows of table; the rows are then read through dbCursor.
     */
    public final boolean select(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        if (dbCursor != null) {
            dbCursor.close();
        }
        dbCursor = database.query(table, columns, selection, selectionArgs, null, null, orderBy);
        return dbCursor.moveToFirst();
    }

    /**
     * Updates the rows of uid in table, or inserts one for it when there is none.
     */
    final void updateOrInsert(String uid, ContentValues values) {
        if (database.update(table, values, "uid = ?", new String[]{uid}) == 0) {
            values.put("uid", uid);
            database.insert(table, null, values);
        }
    }

    public final int getInt(String column) {
        return dbCursor.getInt(dbCursor.getColumnIndexOrThrow(column));
    }

    public final long getLong(String column) {
        return dbCursor.getLong(dbCursor.getColumnIndexOrThrow(column));
    }

    public final String getString(String column) {
        return dbCursor.getString(dbCursor.getColumnIndexOrThrow(column));
    }

    public final byte[] getBlob(String column) {
        return dbCursor.getBlob(dbCursor.getColumnIndexOrThrow(column));
    }

    public final boolean getBoolean(String column) {
        return dbCursor.getInt(dbCursor.getColumnIndexOrThrow(column)) != 0;
    }
}
