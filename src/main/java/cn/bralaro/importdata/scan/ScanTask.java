/*
 * Worker run on its own thread by ImportCleaner.startScan that records the contact, SMS and
 * call-log counts and then walks the configured root directory, sorting every file with an
 * extension into the owner's five path lists. Each count and each added path is posted to the
 * handler as a message whose arg1 is the running total. A walk that finishes posts a completion
 * message and clears owner.running, while an IOException from the link check ends the scan with
 * running cleared but no completion message.
 */
package cn.bralaro.importdata.scan;

import android.os.Handler;

import cn.bralaro.core.log.AppLog;

import java.io.File;
import java.io.IOException;

class ScanTask implements Runnable {
    final ImportCleaner owner;
    Handler handler;
    String rootPath;

    public ScanTask(ImportCleaner owner, Handler handler, String rootPath) {
        this.owner = owner;
        this.handler = handler;
        this.rootPath = rootPath;
    }

    @Override
    public void run() {
        // Each count is stored on the owner before its message is sent, since DeleteTask later
        // reads these fields.
        owner.contactCount = owner.countContacts();
        handler.sendMessage(handler.obtainMessage(100005, owner.contactCount, 0));
        owner.smsCount = owner.countSms();
        handler.sendMessage(handler.obtainMessage(100006, owner.smsCount, 0));
        owner.callLogCount = owner.countCallLogs();
        handler.sendMessage(handler.obtainMessage(100007, owner.callLogCount, 0));
        try {
            scanDirectory(new File(rootPath));
            handler.sendEmptyMessage(100013);
            // Lists are not cleared here, so scanning again without reset appends the same paths a
            // second time.
            owner.running = false;
        } catch (IOException e) {
            owner.running = false;
        }
    }

    private void scanDirectory(File file) throws IOException {
        if (file == null) {
            AppLog.debug("delete_all", "file is null");
        } else {
            // Only directories pass this link check; a linked directory is entered by the loop
            // below and stopped here, while a linked regular file is sorted like any other.
            if (!owner.isSymbolicLink(file)) {
                File[] children = file.listFiles();
                // listFiles returns null for an unreadable path or one that is not a directory, so
                // such entries add nothing.
                if (children != null) {
                    for (File child : children) {
                        if (child != null) {
                            if (child.isDirectory()) {
                                scanDirectory(child);
                            } else {
                                try {
                                    // A 2 ms sleep per file slows the walk; an interrupt is
                                    // printed and the scan carries on.
                                    Thread.sleep(2L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // 待删除的文件
                                String name = child.getName().toLowerCase();
                                // The extension is taken after the last dot: "photo.JPG" gives
                                // "jpg" (image), "a.tar.gz" gives "gz" (other), and a name with no
                                // dot is skipped entirely.
                                int dotPos = name.lastIndexOf('.');
                                if (dotPos != -1) {
                                    String extName = name.substring(dotPos + 1);
                                    // The four extension arrays share no entries, so the order of
                                    // these checks does not change where a file lands; anything
                                    // unmatched goes to otherFiles.
                                    if (owner.contains(owner.audioExtensions, extName)) {
                                        owner.audioFiles.add(child.getAbsolutePath());
                                        handler.sendMessage(handler.obtainMessage(100011, owner.audioFiles.size(), 0));
                                    } else if (owner.contains(owner.docExtensions, extName)) {
                                        owner.docFiles.add(child.getAbsolutePath());
                                        handler.sendMessage(handler.obtainMessage(100008, owner.docFiles.size(), 0));
                                    } else if (owner.contains(owner.imageExtensions, extName)) {
                                        owner.imageFiles.add(child.getAbsolutePath());
                                        handler.sendMessage(handler.obtainMessage(100010, owner.imageFiles.size(), 0));
                                    } else if (owner.contains(owner.videoExtensions, extName)) {
                                        owner.videoFiles.add(child.getAbsolutePath());
                                        handler.sendMessage(handler.obtainMessage(100009, owner.videoFiles.size(), 0));
                                    } else {
                                        owner.otherFiles.add(child.getAbsolutePath());
                                        handler.sendMessage(handler.obtainMessage(100012, owner.otherFiles.size(), 0));
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

    }
}
