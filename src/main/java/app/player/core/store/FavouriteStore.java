package app.player.core.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cyvato.ui.data.DbHelper;
import app.player.core.Movie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * The series grid's favourite series, kept apart per playlist (the key callers pass) in the app's
 * database, in the order they were added.
 */
public class FavouriteStore {
    private final DbHelper db;
    private final String table;

    public FavouriteStore(Context context) {
        this(context, "seriesfavtable");
    }

    FavouriteStore(Context context, String table) {
        db = new DbHelper(context);
        this.table = table;
    }

    /** Adds the series at the end; adding it again moves it there. */
    public void add(Movie movie, String portal) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(movie);
            out.close();
            ContentValues values = new ContentValues();
            values.put("portal", portal);
            values.put("id", movie.streamId);
            values.put("movie", bytes.toByteArray());
            db.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(Movie movie, String portal) {
        db.getWritableDatabase().delete(table, "portal = ? AND id = ?", new String[]{portal, String.valueOf(movie.streamId)});
    }

    public boolean contains(int id, String portal) {
        Cursor cursor = query("id", "portal = ? AND id = ?", new String[]{portal, String.valueOf(id)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public Vector<Movie> getAll(String portal) {
        Vector<Movie> movies = new Vector<Movie>();
        Cursor cursor = query("movie", "portal = ?", new String[]{portal});
        try {
            while (cursor.moveToNext()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                movies.add((Movie) in.readObject());
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return movies;
    }

    public Vector<Integer> getIds(String portal) {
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
        return db.getReadableDatabase().query(table, new String[]{column}, where, args, null, null, "rowid");
    }
}
