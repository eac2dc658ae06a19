package cn.bralaro.core.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.progress.FileInformation;

/**
 * Keeps transfer entries in the history table: data1 task id, data2 file name, data3 file path,
 * data4 media type, data5 md5, data6 status.
 */
public class FileInformationProvider {
    private static final FileInformationProvider instance = new FileInformationProvider();

    public static FileInformationProvider getInstance() {
        return instance;
    }

    /** Inserts an unsaved entry (infoId -1) and keeps its new row id, else updates its row. */
    public void save(FileInformation info) {
        ContentValues values = new ContentValues();
        values.put("data1", info.taskId);
        values.put("data2", info.fileName);
        values.put("data3", info.filePath);
        values.put("data4", info.mediaType);
        values.put("data5", info.md5);
        values.put("data6", String.valueOf(info.getStatus()));
        if (info.infoId == -1) {
            Uri row = AppContext.getContext().getContentResolver().insert(HistoryTable.CONTENT_URI, values);
            if (row != null) {
                info.infoId = ContentUris.parseId(row);
            }
        } else {
            AppContext.getContext().getContentResolver().update(HistoryTable.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(info.infoId)});
        }
    }
}
