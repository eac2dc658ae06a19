/*
 * Scans and then wipes user data on this device, with the work split between two background
 * runnables that share this object's state. startScan launches ScanTask, which fills the three
 * record counts and the five per-category path lists; startDelete launches DeleteTask, which
 * consumes those counts and lists and also deletes through the content resolver. The volatile
 * running flag both stops a second task from starting while one runs and acts as the cancel signal
 * that reset clears. Progress and results go out as messages on the handler passed in, so that
 * handler is the only channel back to the caller.
 */
package cn.bralaro.importdata.scan;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.importdata.doimport.SmsStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportCleaner {
    private Context context;
    private ContentResolver resolver;
    Handler handler;
    private String rootPath;
    /**
     * Read by worker threads between steps; setting it false through reset makes a running task
     * stop at its next check.
     */
    volatile boolean running = false;
    int contactCount = 0;
    int smsCount = 0;
    int callLogCount = 0;
    /**
     * Reset to 0 only by startDelete, not by reset, and updated only by DeleteTask.
     */
    int deletedCount = 0;
    /**
     * Extensions are matched lowercase and exactly; ScanTask lowercases names first, so
     * "Report.DOCX" counts as a document.
     */
    String[] docExtensions = new String[]{"doc", "docx", "ppt", "xls", "pptx", "xlsx", "wps", "pdf"};
    String[] videoExtensions = new String[]{"avi", "rm", "wmv", "mov", "3gp", "mp4", "asf", "mkv", "flv", "rmvb", "mpg"};
    /**
     * Only ".rec" files count as audio; other sound files fall into otherFiles.
     */
    String[] audioExtensions = new String[]{"rec"};
    String[] imageExtensions = new String[]{"png", "gif", "jpg", "jpeg", "bmp", "wbmp"};
    List<String> docFiles;
    List<String> videoFiles;
    List<String> audioFiles;
    List<String> imageFiles;
    List<String> otherFiles;

    private AppOpsManager appOpsManager;
    public ImportCleaner(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        resolver = context.getContentResolver();
        rootPath = AppConfig.getRootPath();
        // Synchronized wrappers because ScanTask or DeleteTask changes these lists on a worker
        // thread while other threads may read or clear them.
        docFiles = Collections.synchronizedList(new ArrayList<String>());
        videoFiles = Collections.synchronizedList(new ArrayList<String>());
        audioFiles = Collections.synchronizedList(new ArrayList<String>());
        imageFiles = Collections.synchronizedList(new ArrayList<String>());
        otherFiles = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * Linear scan with exact, case-sensitive equals; an empty array returns false, and a null
     * element would throw.
     */
    final boolean contains(String[] ary, String str) {
        boolean contains = false;
        for (int i = 0; i < ary.length; i++) {
            if (ary[i].equals(str)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Fixed 300 ms delay between delete stages; an interrupt is printed and ignored, so it cannot
     * cut a task short.
     */
    final void pause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    final int countSms() {
        // A null cursor, such as when the provider is unavailable, yields 0 rather than an
        // exception; the same holds for the two other count methods.
        Cursor cursor = resolver.query(SmsStore.CONTENT_URI, null, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    final int countCallLogs() {
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, "date desc");
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public void startScan() {
        // Does nothing when no root path is configured or a task is already running; running is
        // set before the thread starts so a quick second call is refused.
        if (rootPath != null && !running) {
            running = true;
            new Thread(new ScanTask(this, handler, rootPath)).start();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setAppOpsMode(String clsName) {
        try {
            Class<?> cls = Class.forName(clsName);
            Method method = null;
            try {
                method = cls.getMethod("setMode", new Class[]{int.class, int.class, String.class, int.class});
                try {
                    // op 15 is OP_WRITE_SMS
                    method.invoke(appOpsManager, new Object[]{15, getUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED});
                } catch (IllegalAccessException e) {
                    AppLog.error("setDefalt", "IllegalAccessException=" + e.toString());
                } catch (IllegalArgumentException e) {
                    AppLog.error("setDefalt", e.toString());
                } catch (InvocationTargetException e) {
                    AppLog.error("setDefalt", "");
                }
            } catch (NoSuchMethodException e) {
                AppLog.error("setDefalt", "");
            }

        } catch (ClassNotFoundException e) {
            AppLog.error("setDefalt", "ClassNotFoundException  " + e.toString());
        }
    }

    /**
     * Only the last path element is tested: the parent is made canonical first. Example: for
     * /sdcard/link pointing at /data/x, canon is /storage/emulated/0/link whose canonical form is
     * /data/x, so the result is true even though /sdcard itself may be a link.
     */
    public boolean isSymbolicLink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        File canon = null;
        if (file.getParent() == null) {
            // A path with no parent is compared as given, so a relative single name is resolved
            // against the working directory by getCanonicalFile and getAbsoluteFile alike.
            canon = file;
        } else {
            File canonDir = file.getParentFile().getCanonicalFile();
            canon = new File(canonDir, file.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }
    public void startDelete() {
        if (!running) {
            running = true;
            // The total is cleared before the worker starts so it counts only this run.
            deletedCount = 0;
            new Thread(new DeleteTask(this)).start();
        }
    }

    public void reset() {
        // Clearing the flag cancels a running scan or delete at its next check; the lists and
        // counts are cleared at once, while the worker may still be between steps.
        running = false;
        docFiles.clear();
        videoFiles.clear();
        audioFiles.clear();
        imageFiles.clear();
        otherFiles.clear();
        contactCount = 0;
        smsCount = 0;
        callLogCount = 0;
    }

    public boolean isRunning() {
        return running;
    }

    public int countContacts() {
        // Counts raw contacts not already flagged deleted, matching what deleteContacts removes.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, "deleted=0", null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public void deleteContacts() {
        // Null selection removes every raw contact, not only those seen by the scan.
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
    }

    public void deleteSms() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later the AppOps service is fetched and the mode set just before the
            // delete, since setAppOpsMode uses this field.
            appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            setAppOpsMode("android.app.AppOpsManager");
        }
        resolver.delete(SmsStore.CONTENT_URI, null, null);
    }

    public void deleteCallLogs() {
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
    }

    public void deleteImages() {
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
    }

    public void deleteVideos() {
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
    }

    public void deleteAudio() {
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
    }

    public void deleteFiles() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The external files table exists only from API 14, so on older releases this step is
            // skipped.
            resolver.delete(MediaStore.Files.getContentUri("external"), null, null);
        }
    }

    public int getUid() {
        try {
            // Returns the uid from the application info; if that throws, the error is logged and 0
            // is returned.
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int uid = applicationInfo.uid;
            AppLog.debug("!!", "!!" + applicationInfo.uid);
            return uid;
        } catch (Exception e) {
            AppLog.error("setDefalt", "------Exception----" + e.toString());
            e.printStackTrace();
        }
        return 0;
    }
}
