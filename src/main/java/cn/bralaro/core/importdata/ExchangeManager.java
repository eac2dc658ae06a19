/*
 * Turns the peer phone's answer into per-category lists, starts an ExchangeThread with this
 * manager, and downloads single entries over HTTP from the peer into local cache. Data moves from
 * setPeerLists, which fills categoryItems and posts count and ready events, to start, which
 * launches the thread, and on to exchangeItem, which records each whole download in fileMap under
 * its media type. status, cancelled, waiting and processing are volatile flags shared with the
 * thread. setWaiting wakes everything blocked on lock whenever waiting is cleared. fileMap is
 * guarded by its own monitor.
 */
package cn.bralaro.core.importdata;

import android.app.Activity;

import cn.bralaro.core.cache.CachePathManager;
import cn.bralaro.core.cache.StreamHandle;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.phone.model.DeviceEntry;
import cn.bralaro.core.progress.FileInformation;
import cn.bralaro.core.progress.ProgressManager;
import cn.bralaro.core.util.NameGenerator;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The new phone's side of the import. It keeps the peer's lists per category, runs one
 * ExchangeThread over them, downloads each entry from the peer and keeps what arrived.
 */
public class ExchangeManager {
    private static final String TAG = "ExchangeManager";
    /**
     * The single instance, made when the class loads.
     */
    private static ExchangeManager instance = new ExchangeManager();
    /** 1 while an ExchangeThread runs; the thread sets it back to 0 when it ends. */
    static volatile int status = 0;
    /**
     * Set by setStopped and cleared only by start.
     */
    volatile boolean cancelled = false;
    /**
     * Written under lock in setWaiting, so a waiter that checks it under the same lock cannot miss
     * the wake-up.
     */
    volatile boolean waiting = false;
    private volatile boolean processing = false;
    final Object lock = new Object();
    Map<String, List<FileInformation>> categoryItems = new LinkedHashMap<String, List<FileInformation>>();
    /**
     * Holds only entries that arrived whole, keyed by each entry's media type.
     */
    private final Map<String, List<FileInformation>> fileMap = new LinkedHashMap<String, List<FileInformation>>();

    private ExchangeManager() {
    }

    public static ExchangeManager getInstance() {
        return instance;
    }

    public synchronized void start(Activity activity) {
        // A nonzero status means a run is going, so a second start does nothing. Because the
        // method is synchronized, two callers cannot both see 0.
        if (status != 0) {
            return;
        }
        status = 1;
        // a cancel from before this run, when no run was there to end, is not this run's
        cancelled = false;
        new ExchangeThread(this).start();
    }

    public void setStopped(boolean stopped) {
        // setStopped(false) only clears the flag; it wakes no one.
        cancelled = stopped;
        if (stopped) {
            // a thread waiting for an import to end goes on and sees the cancel
            setWaiting(false);
        }
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
        // When processing ends, anyone waiting is released, the same way a cancel releases them.
        if (!processing) {
            setWaiting(false);
        }
    }

    public boolean isBusy() {
        return processing;
    }

    public void setWaiting(boolean waiting) {
        synchronized (lock) {
            this.waiting = waiting;
            if (!waiting) {
                // notifyAll happens only when waiting is cleared and while lock is held.
                lock.notifyAll();
            }
        }
    }

    void startCategory(String cate) {
        EventBus.getDefault().post(new ExchangeCateStartOrEndEvent(cate, true));
    }

    void finishCategory(String cate) {
        EventBus.getDefault().post(new ExchangeCateStartOrEndEvent(cate, false));
    }

    /**
     * Takes the peer's answer to the sync message: a JSON object from category to its entries
     * (path, name, size, type). Posts each category's count, then ExchangeReadyEvent.
     */
    public void setPeerLists(DeviceEntry peer, String answer) throws Exception {
        // A malformed answer throws here, before fileMap or categoryItems change, so the previous
        // lists stay in place.
        JSONObject lists = new JSONObject(answer);
        Map<String, List<FileInformation>> items = new LinkedHashMap<String, List<FileInformation>>();
        for (Iterator<String> cates = lists.keys(); cates.hasNext(); ) {
            String cate = cates.next();
            JSONArray entries = lists.getJSONArray(cate);
            List<FileInformation> list = new ArrayList<FileInformation>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                FileInformation info = new FileInformation();
                // Every entry gets a fresh task id, so two entries with the same path are still
                // separate tasks.
                info.taskId = NameGenerator.generate();
                info.taskType = 0;
                info.remotePath = entry.getString("path");
                info.fileName = entry.getString("name");
                info.totalSize = entry.getLong("size");
                info.mediaType = entry.getString("type");
                info.peerId = peer.getId();
                info.peerName = peer.getName();
                info.peerIp = peer.getIp();
                list.add(info);
            }
            items.put(cate, list);
        }
        // Earlier results are cleared only after the whole answer has parsed.
        synchronized (fileMap) {
            fileMap.clear();
        }
        // The map is replaced whole, not filled in place.
        categoryItems = items;
        for (String cate : items.keySet()) {
            // One count event per category, in the order the keys were read; a category with no
            // entries posts 0.
            EventBus.getDefault().post(new ExchangeCateCountEvent(cate, items.get(cate).size()));
        }
        EventBus.getDefault().post(new ExchangeReadyEvent());
    }

    /**
     * Maps a media type to the peer's endpoint. For example "app" gives "/other/fetch". Any other
     * type, null included, gives "/waiter/namecard".
     */
    private static String fetchPath(String mediaType) {
        if ("image".equals(mediaType)) {
            return "/images/fetch";
        } else if ("video".equals(mediaType)) {
            return "/video/fetch";
        } else if ("audio".equals(mediaType)) {
            return "/audio/fetch";
        } else if ("app".equals(mediaType)) {
            return "/other/fetch";
        }
        return "/waiter/namecard";
    }

    /**
     * Downloads one entry from the peer into its category folder, as a ProgressManager download
     * task. Only an entry that arrived whole is kept for getFileMap.
     */
    public static void exchangeItem(FileInformation info) {
        ProgressManager progress = ProgressManager.getInstance();
        // The task is registered before connecting, so a failed connection can still be reported
        // against it.
        progress.addTasks(info);
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://" + info.peerIp + ":" + AppConfig.HTTP_PORT + fetchPath(info.mediaType)
                    + "?path=" + URLEncoder.encode(info.remotePath, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            // A status other than 200 goes through the same failure path as any exception.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            StreamHandle handle = CachePathManager.getInstance().openWriter(info.mediaType, info.fileName);
            progress.setFileUrl(info.taskId, handle.getPath());
            progress.startTask(info.taskId);
            try (InputStream in = connection.getInputStream(); OutputStream out = handle.getStream()) {
                byte[] buffer = new byte[16 * 1024];
                // Copies in 16 KiB steps, adding each step to the task's byte count, until read
                // returns -1.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    progress.addTransferredBytes(info.taskId, read);
                }
            }
            // reaching totalSize has finished the task already
            if (info.getStatus() != 2) {
                // A body shorter than the listed size counts as a failure. For example, totalSize
                // 1000 with 600 bytes arrived throws and fails the task.
                if (info.transferredBytes < info.totalSize) {
                    throw new IOException("short download");
                }
                progress.finishTask(info.taskId);
            }
            ExchangeManager manager = getInstance();
            // Locked on fileMap because setPeerLists clears it under the same monitor.
            synchronized (manager.fileMap) {
                if (!manager.fileMap.containsKey(info.mediaType)) {
                    manager.fileMap.put(info.mediaType, new ArrayList<FileInformation>());
                }
                manager.fileMap.get(info.mediaType).add(info);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "exchange " + info.remotePath + " failed: " + e);
            // Any failure, including the short-body check, marks the task failed with code 1 and
            // keeps the entry out of fileMap.
            progress.failTask(info.taskId, 1);
        } finally {
            if (connection != null) {
                // Runs whether the download succeeded or failed.
                connection.disconnect();
            }
        }
    }

    public Map<String, List<FileInformation>> getFileMap() {
        // Returns the live map, not a copy.
        return fileMap;
    }

    public List<FileInformation> getCategoryFiles(String cate) {
        // Read without the lock; returns null when nothing under that key has arrived.
        return fileMap.get(cate);
    }
}
