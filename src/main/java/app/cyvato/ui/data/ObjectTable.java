/*
 * Stores Serializable items as Java-serialized blobs, keyed by a playlist string and an int id,
 * and reads them back in rowid order. put serializes an item and replaces any row with the same
 * (portal, id) key, while delete and has match on that key. all and ids list one playlist's items
 * or ids. Every instance opens its own DbHelper on the shared database file.
 */
package app.cyvato.ui.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * One of DbHelper's per-playlist tables of stored items (favourite channels, the series grid's
 * favourites and history): each row is a playlist key, an item id and the item itself, kept in the
 * order the items were added; storing an id again replaces it and moves it to the end.
 */
public class ObjectTable<T extends Serializable> {
    private final DbHelper db;
    private final String table;

    public ObjectTable(Context context, String table) {
        db = new DbHelper(context);
        this.table = table;
    }

    /**
     * Any failure while serializing or inserting is printed and not rethrown, and nothing is
     * stored in that case.
     */
    public void put(String portal, int id, T item) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(item);
            // Closing flushes the object stream, so toByteArray below holds the whole item.
            out.close();
            ContentValues values = new ContentValues();
            values.put("portal", portal);
            values.put("id", id);
            values.put("item", bytes.toByteArray());
            // When a row with the same (portal, id) already exists, SQLite deletes it and inserts
            // this one, so a re-added item gets a new rowid and moves to the end of all() and
            // ids().
            db.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String portal, int id) {
        db.getWritableDatabase().delete(table, "portal = ? AND id = ?", new String[]{portal, String.valueOf(id)});
    }

    public boolean has(String portal, int id) {
        Cursor cursor = query("id", "portal = ? AND id = ?", new String[]{portal, String.valueOf(id)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    public Vector<T> all(String portal) {
        Vector<T> items = new Vector<T>();
        Cursor cursor = query("item", "portal = ?", new String[]{portal});
        try {
            while (cursor.moveToNext()) {
                // Reads one item per row; an exception here ends the loop, and the items read
                // before it are still returned.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                items.add((T) in.readObject());
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return items;
    }

    public Vector<Integer> ids(String portal) {
        Vector<Integer> ids = new Vector<Integer>();
        Cursor cursor = query("id", "portal = ?", new String[]{portal});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private Cursor query(String column, String where, String[] args) {
        // A single-column query ordered by rowid, which is insertion order because put gives a
        // replaced item a new row.
        return db.getReadableDatabase().query(table, new String[]{column}, where, args, null, null, "rowid");
    }
}
