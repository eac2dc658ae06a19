package cn.bralaro.importdata.scan;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;

import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.progress.FileInformation;
import cn.bralaro.importdata.doimport.SmsStore;
import cn.bralaro.importdata.event.SaveContactEvent;
import cn.bralaro.importdata.event.SavePhonecallEvent;
import cn.bralaro.importdata.event.SaveSmsEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Saves received contacts, call logs and SMS into the phone. Each received file is the old phone's
 * export: a JSON array of rows keyed by the provider's column names. Rows are written on one
 * worker thread, which posts a progress event per saved item and then an end event with "1", or
 * "0" when the file cannot be read or saved.
 */
public class TransferManager {
    private static final String TAG = "TransferManager";
    private final ContentResolver resolver;
    private ThreadPoolExecutor worker;

    public TransferManager(Context context) {
        resolver = context.getContentResolver();
    }

    /** The worker's one thread ends when idle, as a run's manager is stopped only on a cancel. */
    public void start() {
        worker = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        worker.allowCoreThreadTimeOut(true);
    }

    /**
     * A save that is cut short posts no end event.
     */
    public void stop() {
        if (worker != null) {
            worker.shutdownNow();
        }
    }

    /** A file imported after stop() is saved by a new worker. */
    public void importFile(final FileInformation info) {
        if (worker.isShutdown()) {
            start();
        }
        final ThreadPoolExecutor run = worker;
        run.execute(new Runnable() {
            @Override
            public void run() {
                save(run, info.mediaType, info.filePath);
            }
        });
    }

    private void save(ThreadPoolExecutor run, String cate, String path) {
        int finished = 0;
        int total = 0;
        String result = "0";
        try {
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            List<List<ContentValues>> items = group(cate, rows);
            total = items.size();
            for (List<ContentValues> item : items) {
                if (run.isShutdown()) {
                    return;
                }
                insert(cate, item);
                post(cate, ++finished, total, false, null);
            }
            result = "1";
        } catch (Exception e) {
            AppLog.e(TAG, "save " + cate + " failed: " + e);
        }
        post(cate, finished, total, true, result);
    }

    /**
     * One item per contact (its data rows, grouped by raw_contact_id), or per call log or SMS row.
     */
    private List<List<ContentValues>> group(String cate, JSONArray rows) throws Exception {
        Map<String, List<ContentValues>> items = new LinkedHashMap<String, List<ContentValues>>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String key = "name_card".equals(cate) ? row.optString(ContactsContract.Data.RAW_CONTACT_ID) : "" + i;
            if (!items.containsKey(key)) {
                items.put(key, new ArrayList<ContentValues>());
            }
            items.get(key).add(toValues(row));
        }
        return new ArrayList<List<ContentValues>>(items.values());
    }

    private ContentValues toValues(JSONObject row) throws Exception {
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, row.getString(key));
        }
        return values;
    }

    private void insert(String cate, List<ContentValues> item) {
        if ("name_card".equals(cate)) {
            ContentValues account = new ContentValues();
            account.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
            account.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
            long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account));
            for (ContentValues values : item) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } else {
            resolver.insert("sms".equals(cate) ? SmsStore.CONTENT_URI : CallLog.Calls.CONTENT_URI, item.get(0));
        }
    }

    private void post(String cate, int finished, int total, boolean end, String result) {
        if ("name_card".equals(cate)) {
            EventBus.getDefault().post(new SaveContactEvent(finished, total, end, result));
        } else if ("phonecall".equals(cate)) {
            EventBus.getDefault().post(new SavePhonecallEvent(finished, total, end, result));
        } else {
            EventBus.getDefault().post(new SaveSmsEvent(finished, total, end, result));
        }
    }
}
