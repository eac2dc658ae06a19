/*
 * Worker run on its own thread by ImportCleaner.startDelete that erases, in order, contacts, SMS,
 * call logs, then the image, video, audio, document and other files found by the last scan. After
 * each stage it posts a progress message to the owner's handler, adds to deletedCount, sleeps 300
 * ms and stops if owner.running has been cleared, which is how reset cancels it. Only a run that
 * reaches the end posts the final message with the total and clears running itself; a cancelled
 * run returns silently.
 */
package cn.bralaro.importdata.scan;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DeleteTask implements Runnable {
    final ImportCleaner owner;

    DeleteTask(ImportCleaner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // If running is already false when the thread starts, nothing is deleted and no message is
        // posted.
        if (owner.running) {
            owner.deleteContacts();
            // arg1 carries the contact count recorded by the last scan; that same scanned count,
            // not the number of rows removed, is added to deletedCount.
            owner.handler.sendMessage(owner.handler.obtainMessage(200005, owner.contactCount, 0));
            owner.deletedCount += owner.contactCount;
            // Each stage ends with the 300 ms pause followed by a running check, so cancellation
            // takes effect only between stages or between files.
            owner.pause();
            if (owner.running) {
                owner.deleteSms();
                owner.handler.sendMessage(owner.handler.obtainMessage(200006, owner.smsCount, 0));
                owner.deletedCount += owner.smsCount;
                owner.pause();
                if (owner.running) {
                    owner.deleteCallLogs();
                    owner.handler.sendMessage(owner.handler.obtainMessage(200007, owner.callLogCount, 0));
                    owner.deletedCount += owner.callLogCount;
                    owner.pause();
                    if (owner.running) {
                        // 删相片
                        List<String> copyList = new ArrayList<String>(owner.imageFiles);
                        if (copyList.size() > 0) {
                            for (Iterator<String> it = copyList.iterator(); it.hasNext();) {
                                String path = it.next();
                                if (owner.running) {
                                    // Only a successful delete is counted, but the path is removed
                                    // from the list either way. Example: three images, the second
                                    // failing, post remaining sizes 2, 1, 0 and add 2 to
                                    // deletedCount.
                                    if (new File(path).delete()) {
                                        owner.deletedCount++;
                                    }
                                    owner.imageFiles.remove(path);
                                    // arg1 is the number of paths still listed and arg2 is -1 for
                                    // a per-file update; an empty list instead gets a single
                                    // message with arg1 0 and arg2 0.
                                    owner.handler.sendMessage(owner.handler.obtainMessage(200010, owner.imageFiles.size(), -1));
                                } else {
                                    // Cancelled mid-list: files not yet reached stay in the
                                    // owner's list and the later stages, including the media-store
                                    // cleanup, are skipped.
                                    return;
                                }
                            }
                        } else {
                            owner.handler.sendMessage(owner.handler.obtainMessage(200010, 0, 0));
                        }
                        // After the files themselves, every row of the external image media store
                        // table is removed as well, not only rows for the paths just deleted.
                        owner.deleteImages();
                        owner.pause();
                        if (!owner.running) {
                            return;
                        }
                        // 删视频
                        copyList = new ArrayList<String>(owner.videoFiles);
                        if (copyList.size() > 0) {
                            for (Iterator<String> it = copyList.iterator(); it.hasNext();) {
                                String path = it.next();
                                if (owner.running) {
                                    if (new File(path).delete()) {
                                        owner.deletedCount++;
                                    }
                                    owner.videoFiles.remove(path);
                                    owner.handler.sendMessage(owner.handler.obtainMessage(200009, owner.videoFiles.size(), -1));
                                } else {
                                    return;
                                }
                            }
                        } else {
                            owner.handler.sendMessage(owner.handler.obtainMessage(200009, 0, 0));
                        }
                        // Same clean-up for the external video table, run only once the video file
                        // loop has finished.
                        owner.deleteVideos();
                        owner.pause();
                        if (!owner.running) {
                            return;
                        }
                        // 删音乐
                        copyList = new ArrayList<String>(owner.audioFiles);
                        if (copyList.size() > 0) {
                            for (Iterator<String> it = copyList.iterator(); it.hasNext();) {
                                String path = it.next();
                                if (owner.running) {
                                    if (new File(path).delete()) {
                                        owner.deletedCount++;
                                    }
                                    owner.audioFiles.remove(path);
                                    owner.handler.sendMessage(owner.handler.obtainMessage(200011, owner.audioFiles.size(), -1));
                                } else {
                                    return;
                                }
                            }
                        } else {
                            owner.handler.sendMessage(owner.handler.obtainMessage(200011, 0, 0));
                        }
                        // Unlike images and videos, the audio media-store rows are not cleared
                        // here; that happens together with the file table after the other files.
                        owner.pause();
                        if (!owner.running) {
                            return;
                        }
                        // 删文档
                        copyList = new ArrayList<String>(owner.docFiles);
                        if (copyList.size() > 0) {
                            for (Iterator<String> it = copyList.iterator(); it.hasNext();) {
                                String path = it.next();
                                if (owner.running) {
                                    if (new File(path).delete()) {
                                        owner.deletedCount++;
                                    }
                                    owner.docFiles.remove(path);
                                    owner.handler.sendMessage(owner.handler.obtainMessage(200008, owner.docFiles.size(), -1));
                                } else {
                                    return;
                                }
                            }
                        } else {
                            owner.handler.sendMessage(owner.handler.obtainMessage(200008, 0, 0));
                        }
                        // 删其它
                        owner.pause();
                        if (!owner.running) {
                            return;
                        }
                        copyList = new ArrayList<String>(owner.otherFiles);
                        if (copyList.size() > 0) {
                            for (Iterator<String> it = copyList.iterator(); it.hasNext();) {
                                String path = it.next();
                                if (owner.running) {
                                    if (new File(path).delete()) {
                                        owner.deletedCount++;
                                    }
                                    owner.otherFiles.remove(path);
                                    owner.handler.sendMessage(owner.handler.obtainMessage(200012, owner.otherFiles.size(), -1));
                                } else {
                                    return;
                                }
                            }
                        } else {
                            owner.handler.sendMessage(owner.handler.obtainMessage(200012, 0, 0));
                        }

                        // The audio table and, on API 14 and later, the external files table are
                        // cleared only after all file lists are done.
                        owner.deleteAudio();
                        owner.deleteFiles();
                        owner.pause();
                        if (!owner.running) {
                            return;
                        }
                        // Sent only when no stage was cancelled; arg1 is the grand total of
                        // scanned record counts plus files actually deleted.
                        owner.handler.sendMessage(owner.handler.obtainMessage(200004, owner.deletedCount, -1));
                        // Clearing running here lets startScan or startDelete begin again.
                        owner.running = false;
                    }
                }
            }
        }
    }
}
