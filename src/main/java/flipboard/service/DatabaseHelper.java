/*
 * Creates and migrates the local SQLite store holding accounts, sections and per-user state at
 * schema version 7. A fresh install gets all three tables with every column at once, while older
 * stores are brought forward by adding columns.
 */
package flipboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import flipboard.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {
    final FlipboardManager manager;

    DatabaseHelper(FlipboardManager manager, Context context, String name) {
        super(context, name, null, 7);
        this.manager = manager;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // These tables already include the metaData and descriptor columns that onUpgrade adds, so
        // new and upgraded stores end with the same columns.
        database.execSQL("CREATE TABLE accounts(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT, metaData BLOB, descriptor BLOB)");
        database.execSQL("CREATE TABLE sections(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, sectionId TEXT, remoteId TEXT, title TEXT, image TEXT, private BOOL, unreadRemoteId TEXT, items BLOB, tocItem BLOB, pos INTEGER DEFAULT 0, metaData BLOB, descriptor BLOB)");
        database.execSQL("CREATE TABLE userstate(id INTEGER PRIMARY KEY, uid TEXT, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // each step falls through to the later ones
        switch (oldVersion) {
            case 4: {
                database.execSQL("ALTER TABLE sections ADD COLUMN metaData BLOB");
                database.execSQL("ALTER TABLE accounts ADD COLUMN metaData BLOB");
                Log log = Log.logger;
            }
            case 5: {
                database.execSQL("ALTER TABLE sections ADD COLUMN descriptor BLOB");
                Log log = Log.logger;
            }
            case 6: {
                database.execSQL("ALTER TABLE accounts ADD COLUMN descriptor BLOB");
                Log log = Log.logger;
                break;
            }
            default:
                break;
        }
    }
}
