/*
 * Stores PayLogEntry records in the t_pay_log table, at most one row per payNo, with the whole
 * entry saved as encrypted JSON. save replaces any row with the same payNo, and loadAll decrypts
 * and parses every row back into entries. clear and hasRecords serve PayLogUploader. Each method
 * opens the database through DbManager and closes it before returning.
 */
package com.zeus.sdk.paylog;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.zeus.sdk.report.db.DbManager;
import com.zeus.sdk.support.EncryptedPrefs;
import com.zeus.sdk.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PayLogCache {
    private static final String TAG = PayLogCache.class.getName();
    /**
     * loadAll reads the encrypted data by index 2 of this array.
     */
    private static final String[] COLUMNS = new String[]{"_id",
            "pay_no", "_data"};
    private static PayLogCache instance = null;

    private PayLogCache() {
    }

    public synchronized static PayLogCache getInstance() {
        if (instance == null) {
            instance = new PayLogCache();
        }

        return instance;
    }

    public void save(PayLogEntry data) {
        SQLiteDatabase db = DbManager.getInstance().open();

        String payNo = data.getPayNo();
        // Deleting the old row first means that saving the same order twice leaves one row holding
        // the newer data, not two rows.
        db.delete("t_pay_log", "pay_no=?",
                new String[] { payNo });

        ContentValues value = new ContentValues();
        value.put("pay_no", payNo);

        // The whole entry, including the nested order, is serialized field by field (they have no
        // setters), and loadAll parses it back the same way into a PayLogEntry.
        String jsonStr = JSON.toJSONString(data, new SerializeConfig(true));
        value.put("_data", EncryptedPrefs.encrypt(jsonStr));
        // didn't check the return value
        db.insert("t_pay_log", null, value);
        DbManager.getInstance().close();
    }

    public void clear() {
        SQLiteDatabase db = DbManager.getInstance().open();
        db.delete("t_pay_log", null, null);
        DbManager.getInstance().close();
    }

    /**
     * True as soon as one row exists.
     */
    public boolean hasRecords() {
        SQLiteDatabase db = DbManager.getInstance().open();
        long count = DatabaseUtils.queryNumEntries(db, "t_pay_log");
        DbManager.getInstance().close();
        return count > 0;
    }

    /**
     * Entries come back newest first by _id. A row that parses to null is left out. Because
     * continue in a do-while jumps to the condition, moveToNext still runs after a failed row. An
     * empty table gives an empty list.
     */
    public List<PayLogEntry> loadAll() {
        List<PayLogEntry> list = new ArrayList<PayLogEntry>();

        SQLiteDatabase db = DbManager.getInstance().open();
        Cursor res = db.query("t_pay_log", COLUMNS, null, null, null, null,
                "_id DESC");
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    try {
                        String jsonStr = res.getString(2);
                        // ParserConfig(true) fills fields directly, matching the field-based
                        // SerializeConfig used in save; this matters because PayLogEntry has no
                        // setters.
                        PayLogEntry data = JSON.parseObject(EncryptedPrefs.decrypt(jsonStr),
                                PayLogEntry.class, new ParserConfig(true));
                        if (data != null) {
                            list.add(data);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        // A row that fails to decode is skipped; the rows after it are still loaded.
                        continue;
                    }
                } while (res.moveToNext());
            }

            res.close();
        }
        DbManager.getInstance().close();

        return list;
    }
}
