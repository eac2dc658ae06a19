/*
 * Holds the state of one file transfer task: its identity, file and peer details, byte counts and
 * a numeric status that moves from idle to running and then to done or failed. Changes made
 * through updateStatus post a FileInformationEvent on the default EventBus and stamp startTime on
 * entering a running state, while setStatus alone only stamps endTime on states 2 and 3. create
 * builds an upload record for an APK path, and addTransferred moves the status forward from the
 * byte count. Instances sort by sortOrder, which ProgressManager assigns before any comparison.
 */
package cn.bralaro.core.progress;

import android.os.Build;
import android.text.TextUtils;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.ap.util.ApAddressUtil;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.util.DateUtil;
import cn.bralaro.core.util.NameGenerator;
import cn.bralaro.core.util.apk.ApkInfo;
import cn.bralaro.core.phone.model.DeviceEntry;
import cn.bralaro.core.phone.registry.DeviceRegistry;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FileInformation implements Comparable<FileInformation> {
    public int retryCount = 0;
    public long lastUpdateTime;
    /**
     * Private so that changes go through setStatus, which stamps endTime, or updateStatus, which
     * also posts an event.
     */
    private int status = 0; // 0: idle 1: transfering 2: ok 3:fail 4: transfering (upload)
    public int errorCode = 0;
    public long infoId;
    public String taskId = "";
    public long totalSize;
    /**
     * Cumulative total, not a per-chunk value; TransferSpeedCalculator reads it as a running count
     * to derive samples and percent.
     */
    public long transferredBytes = 0;
    public String remotePath;
    public String filePath;
    public String fileName;
    public String title;
    public String mediaType;
    public String versionName;
    public int versionCode;
    public String packageName = "";
    public long startTime;
    public long endTime;
    public String md5;
    public String extraInfo;
    public static String sessionKey = "sc1377164770187";
    public String deviceSerial = "";
    public String appSignature = "";
    public int taskType; //0 download 1:upload
    public String remark = "";
    public String deviceBrand = "";
    public String deviceModel = "";
    public String deviceId;
    public String peerId;
    public String peerName;
    public String peerIp;
    public String networkName = "";
    public String createTimeText;
    public long createdTime;
    public Integer iconResId;//upload and download
    public Integer sortOrder;//upload and download
    /**
     * Written by TransferSpeedCalculator as transferredBytes * 100 / totalSize, so 250 of 1000
     * bytes gives 25.
     */
    public float progressPercent = 0;
    public float speed = 0;
    public boolean isCompleted;
    public String note = "";
    public boolean isHidden = false;
    public boolean isFriendsAppDownload = false;
    public boolean isCancelled = false;

    /**
     * Posts only when the value actually changes, so addTransferred asking for running state on a
     * task already running sends no second event.
     */
    public void updateStatus(int newStatus) {
        int originalStatus = this.status;
        setStatus(newStatus);
        if (this.status != originalStatus) {
            AppLog.log("FileInformation", "Post FileInformationEvent: status:" + status + " Path: " + filePath);
            EventBus.getDefault().post(new FileInformationEvent(this, true));
            // 1 is a running download and 4 a running upload, so startTime restarts each time
            // either running state is entered.
            if (status == 1 || status == 4) {
                startTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Sets the value without posting; create relies on this to mark a new record idle without an
     * event.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == 2 || status == 3) {
            this.endTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds an upload record (taskType 1) of media type "app"; an empty taskId gets a generated
     * name and infoId starts at -1. Peer id, name and IP are filled only when the registry finds a
     * device under linkId, otherwise they stay null.
     */
    public static FileInformation create(String taskId, String apkPath, String linkId) {
        FileInformation info = new FileInformation();
        info.taskId = TextUtils.isEmpty(taskId) ? NameGenerator.generate() : taskId;
        info.infoId = -1;
        info.createTimeText = DateUtil.format(System.currentTimeMillis(), DateUtil.DATE_FORMAT);
        info.createdTime = System.currentTimeMillis();
        info.mediaType = "app";
        info.filePath = apkPath;
        info.taskType = 1; //upload
        File file = new File(apkPath);
        info.totalSize = file.length();
        String label = ApkInfo.getLabel(AppContext.getContext(), apkPath);
        // A label such as "Notes" gives "Notes.apk"; with no label the file's own name is kept.
        info.fileName = TextUtils.isEmpty(label) ? file.getName() : label + ".apk";
        info.versionName = ApkInfo.getVersionName(AppContext.getContext(), apkPath);
        info.versionCode = ApkInfo.getVersionCode(AppContext.getContext(), apkPath);
        info.deviceId = ApAddressUtil.getAddress(AppContext.getContext());
        info.isCompleted = false;
        info.startTime = 0;
        info.endTime = 0;
        info.packageName = AppContext.getContext().getPackageName();
        info.retryCount = 0;
        info.deviceBrand = Build.BRAND;
        info.deviceModel = Build.MODEL;
        info.appSignature = ApkInfo.getSignature(AppContext.getContext());
        info.networkName = AppConfig.getNetworkName();
        info.deviceSerial = AppConfig.getDeviceSerial();
        info.setStatus(0);
        DeviceEntry device = DeviceRegistry.getInstance().findByName(linkId);
        if (device != null) {
            info.peerId = device.getId();
            info.peerName = device.getName();
            info.peerIp = device.getIp();
        }
        return info;
    }

    /**
     * True for null or empty names and for any name holding \ / : * ? " < > or |.
     */
    private static boolean isInvalidName(String s) {
        return TextUtils.isEmpty(s) || s.contains("\\") || s.contains("/") || s.contains(":") || s.contains("*") || s.contains("?") || s.contains("\"") || s.contains("<") || s.contains(">") || s.contains("|");
    }

    /**
     * Takes the part of remotePath after its last '/', so remotePath must be set. E.g. remotePath
     * "/a/b/song.mp3", type "image", fileName "x/y": fileName is invalid, so "song.mp3" is
     * returned.
     */
    public String getDisplayName() {
        String type = mediaType;
        String name = remotePath.substring(remotePath.lastIndexOf("/") + 1);
        // For these types the remote path segment wins outright; for "folder" fileName is returned
        // even if invalid.
        if (TextUtils.equals(type, "name_card") || TextUtils.equals(type, "sms") || TextUtils.equals(type, "audio") || TextUtils.equals(type, "phonecall")) {
            return name;
        }
        if (!TextUtils.equals(type, "folder")) {
            return isInvalidName(fileName) ? name : fileName;
        }
        return fileName;
    }

    @Override
    public int compareTo(FileInformation another) {
        return compareSortKey(another);
    }

    /**
     * Integer order on sortOrder, so downloads (10 to 14) sort before uploads (20 to 24).
     */
    public int compareSortKey(FileInformation another) {
        return this.sortOrder.compareTo(another.sortOrder);
    }

    /**
     * Download tasks (taskType 0) go to state 1, any other type to state 4.
     */
    public void startTask() {
        updateStatus(taskType == 0 ? 1 : 4);
    }

    /**
     * The first chunk, while the count is still zero, marks the task running; once the total
     * reaches totalSize it is marked done. E.g. totalSize 1000 with chunks 600 then 400: the first
     * sets state 1 or 4, the second reaches 1000 and sets 2.
     */
    public synchronized void addTransferred(long t) {
        if (transferredBytes == 0) {
            updateStatus(taskType == 0 ? 1 : 4);
        }
        transferredBytes += t;
        if (transferredBytes >= totalSize) {
            updateStatus(2);
        }
    }

    public int getStatus() {
        return status;
    }
}
