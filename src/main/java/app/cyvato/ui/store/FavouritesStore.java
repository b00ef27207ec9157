package app.cyvato.ui.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cyvato.ui.Channel;
import app.cyvato.ui.data.DbHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Favourite channels, kept apart per playlist (the key callers pass is AppConfig.portalPassword)
 * in the app's database, in the order they were added.
 */
public class FavouritesStore {
    private final DbHelper db;

    public FavouritesStore(Context context) {
        db = new DbHelper(context);
    }

    /** Adds the channel; adding it again replaces the stored copy. */
    public void add(Channel channel, String portal) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(channel);
            out.close();
            ContentValues values = new ContentValues();
            values.put("portal", portal);
            values.put("id", channel.id);
            values.put("channel", bytes.toByteArray());
            db.getWritableDatabase().insertWithOnConflict("favtable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(Channel channel, String portal) {
        db.getWritableDatabase().delete("favtable", "portal = ? AND id = ?", new String[]{portal, String.valueOf(channel.id)});
    }

    public boolean isFavourite(int id, String portal) {
        Cursor cursor = query(new String[]{"id"}, "portal = ? AND id = ?", new String[]{portal, String.valueOf(id)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public Vector<Channel> getChannels(String portal) {
        Vector<Channel> channels = new Vector<Channel>();
        Cursor cursor = query(new String[]{"channel"}, "portal = ?", new String[]{portal});
        try {
            while (cursor.moveToNext()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                channels.add((Channel) in.readObject());
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return channels;
    }

    public Vector<Integer> getIds(String portal) {
        Vector<Integer> ids = new Vector<Integer>();
        Cursor cursor = query(new String[]{"id"}, "portal = ?", new String[]{portal});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private Cursor query(String[] columns, String where, String[] args) {
        return db.getReadableDatabase().query("favtable", columns, where, args, null, null, "rowid");
    }
}
