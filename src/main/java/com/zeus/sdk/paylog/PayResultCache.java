/*
 * Stores PayResult records in the t_pay_result table, at most one row per payNo, with the whole
 * result saved as encrypted JSON. save replaces an existing row for the same payNo, and loadAll
 * reverses the encryption and parsing. clear and hasRecords back PayResultUploader. Each method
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
import com.zeus.sdk.order.PayResult;
import com.zeus.sdk.support.EncryptedPrefs;
import com.zeus.sdk.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PayResultCache {
    private static final String TAG = PayResultCache.class.getName();
    /**
     * Index 2 of this array is the encrypted data that loadAll reads.
     */
    private static final String[] COLUMNS = new String[]{"_id",
            "pay_no", "_data"};
    private static PayResultCache instance = null;

    private PayResultCache() {
    }

    public synchronized static PayResultCache getInstance() {
        if (instance == null) {
            instance = new PayResultCache();
        }

        return instance;
    }

    public void save(PayResult data) {
        SQLiteDatabase db = DbManager.getInstance().open();

        String payNo = data.getPayNo();
        // Deleting by pay_no first keeps one row per payment, so reporting the same channel and
        // order twice leaves only the later result.
        db.delete("t_pay_result", "pay_no=?",
                new String[] { payNo });

        ContentValues value = new ContentValues();
        value.put("pay_no", payNo);
        // The whole object is serialized field by field, and loadAll parses it back the same way.
        String jsonStr = JSON.toJSONString(data, new SerializeConfig(true));
        value.put("_data", EncryptedPrefs.encrypt(jsonStr));
        // didn't check the return value
        db.insert("t_pay_result", null, value);
        DbManager.getInstance().close();
    }

    public void clear() {
        SQLiteDatabase db = DbManager.getInstance().open();
        db.delete("t_pay_result", null, null);
        DbManager.getInstance().close();
    }

    public boolean hasRecords() {
        SQLiteDatabase db = DbManager.getInstance().open();
        long count = DatabaseUtils.queryNumEntries(db, "t_pay_result");
        DbManager.getInstance().close();
        return count > 0;
    }

    /**
     * Results come back newest first by _id. Rows that parse to null are left out. Because
     * continue in a do-while goes to the condition, the cursor still moves past a failed row. An
     * empty table gives an empty list.
     */
    public List<PayResult> loadAll() {
        List<PayResult> list = new ArrayList<PayResult>();

        SQLiteDatabase db = DbManager.getInstance().open();
        Cursor res = db.query("t_pay_result", COLUMNS, null, null, null, null,
                "_id DESC");
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    try {
                        String jsonStr = res.getString(2);
                        // Field-based parsing writes payNo, channel, orderId, result and message
                        // straight into the fields, which matters because only payNo has a setter.
                        PayResult data = JSON.parseObject(EncryptedPrefs.decrypt(jsonStr),
                                PayResult.class, new ParserConfig(true));
                        if (data != null) {
                            list.add(data);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "JSONException", e);
                        // An undecodable row is skipped; the rows after it are still loaded.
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
