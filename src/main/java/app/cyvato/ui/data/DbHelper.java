/*
 * Opens the app's single SQLite file at schema version 1 and creates all six tables the first time
 * it is opened. It offers name-list helpers for the three hidden-category tables, while the three
 * item tables are read and written through ObjectTable.
 */
package app.cyvato.ui.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The app's database. catptable, movieptable and seriesptable hold the hidden live, movie and
 * series categories, each name prefixed with the playlist it belongs to; favtable holds the
 * favourite channels per playlist, seriesfavtable and serieshistorytable the series grid's
 * favourite and history series.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // onCreate runs only on a fresh install and onUpgrade does nothing, so a schema change
        // needs both this number raised and upgrade steps written there.
        super(context, "cyvato.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catptable (name TEXT)");
        db.execSQL("CREATE TABLE movieptable (name TEXT)");
        db.execSQL("CREATE TABLE seriesptable (name TEXT)");
        // UNIQUE (portal, id) is what lets ObjectTable's replace-on-conflict delete the old row
        // and insert a new one, which gives the item a new rowid at the end.
        db.execSQL("CREATE TABLE favtable (portal TEXT, id INTEGER, item BLOB, UNIQUE (portal, id))");
        db.execSQL("CREATE TABLE seriesfavtable (portal TEXT, id INTEGER, item BLOB, UNIQUE (portal, id))");
        db.execSQL("CREATE TABLE serieshistorytable (portal TEXT, id INTEGER, item BLOB, UNIQUE (portal, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The names stored in one of the hidden-category tables, in the order they were added. */
    public Vector<String> readTable(String table) {
        Vector<String> names = new Vector<String>();
        // Ordered by rowid, so names come back in insertion order; name has no uniqueness
        // constraint, so a name added twice comes back twice.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"name"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /** Adds a name to one of the hidden-category tables. */
    public void addName(String table, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().insert(table, null, values);
    }

    /** Removes a name from one of the hidden-category tables. */
    public void removeName(String table, String name) {
        // Deletes every row with that exact name, duplicates included.
        getWritableDatabase().delete(table, "name = ?", new String[]{name});
    }
}
