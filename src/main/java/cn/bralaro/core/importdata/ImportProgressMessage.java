package cn.bralaro.core.importdata;

import com.google.gson.Gson;

/**
 * One progress message the new phone queues for the old phone (see CloneProgressHandler): a
 * category's done and total counts, or a status alone such as "all_finished" or "END". The old
 * phone answers with a message of its own, for example status "cancel".
 */
public class ImportProgressMessage {
    private String cate;
    private int finished;
    private int total;
    private String status;
    private String text;

    public ImportProgressMessage(String cate, int finished, int total, String status, String text) {
        this.cate = cate;
        this.finished = finished;
        this.total = total;
        this.status = status;
        this.text = text;
    }

    public static ImportProgressMessage fromJson(String json) {
        return new Gson().fromJson(json, new ImportProgressMessageType().getType());
    }

    public String getStatus() {
        return status;
    }
}
