/*
 * Keeps GameEvent records in the local t_local_event table so they can be read back and sent
 * later. Each method opens the database through DbManager, runs one insert, query, delete or
 * count, and closes it again before returning. The event content is stored as an encrypted JSON
 * string next to plain name and time columns, and loadAll decrypts and parses it back. getInstance
 * hands out a single shared instance.
 */
package com.zeus.sdk.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.report.db.DbManager;
import com.zeus.sdk.support.EncryptedPrefs;
import com.zeus.sdk.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EventCache {

    private static final String TAG = EventCache.class.getName();
    /**
     * Column order matters: loadAll reads the name, time and data by indexes 1, 2 and 3 of this
     * array.
     */
    private static final String[] COLUMNS = new String[]{"_id",
            "event_name", "occur_time",
            "_data"};
    private static EventCache instance = null;

    private EventCache() {
    }

    /**
     * Creates the shared instance on first use; the synchronized modifier keeps two threads from
     * each creating one.
     */
    public synchronized static EventCache getInstance() {
        if (instance == null) {
            instance = new EventCache();
        }

        return instance;
    }

    /**
     * The name, the occurrence time and the encrypted content are stored.
     */
    public void save(GameEvent gameData) {
        SQLiteDatabase db = DbManager.getInstance().open();
        ContentValues value = new ContentValues();
        value.put("event_name", gameData.getEventName());
        value.put("occur_time", gameData.getOccurTime());

        // The content must be set before saving, because toJSONString is called on it directly.
        String jsonStr = gameData.getContent().toJSONString();
        value.put("_data", EncryptedPrefs.encrypt(jsonStr));
        // didn't check the return value
        db.insert("t_local_event", null, value);
        DbManager.getInstance().close();
    }

    /**
     * Returns the cached events newest first, as ordered by _id DESC. A row whose decrypted text
     * parses to null is dropped without a log. The continue in the catch still reaches moveToNext,
     * so a failed row does not stop the loop. An empty table gives an empty list, never null.
     */
    public List<GameEvent> loadAll() {
        List<GameEvent> list = new ArrayList<GameEvent>();

        SQLiteDatabase db = DbManager.getInstance().open();
        Cursor res = db.query("t_local_event", COLUMNS, null, null, null, null,
                "_id DESC");
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    try {
                        String jsonStr = res.getString(3);
                        JSONObject content = JSON.parseObject(EncryptedPrefs.decrypt(jsonStr));
                        if (content != null) {
                            GameEvent data = new GameEvent(res.getString(1),
                                    res.getLong(2));
                            data.setContent(content);
                            list.add(data);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        // A row that fails to decrypt or parse is skipped; older rows after it are
                        // still returned.
                        continue;
                    }
                } while (res.moveToNext());
            }

            res.close();
        }
        DbManager.getInstance().close();

        return list;
    }

    public void clear() {
        SQLiteDatabase db = DbManager.getInstance().open();
        db.delete("t_local_event", null, null);
        DbManager.getInstance().close();
    }

    /**
     * True as soon as one row exists; EventUploader.isCacheOnly answers with this.
     */
    public boolean hasRecords() {
        SQLiteDatabase db = DbManager.getInstance().open();
        long count = DatabaseUtils.queryNumEntries(db, "t_local_event");
        DbManager.getInstance().close();

        return count > 0;
    }
}
