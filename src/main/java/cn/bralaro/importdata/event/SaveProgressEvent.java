package cn.bralaro.importdata.event;

/**
 * Progress of saving received rows into the phone; the end event carries result "1" (saved) or
 * "0" (failed). One subclass per kind of rows.
 */
public abstract class SaveProgressEvent {
    private final int finishedCount;
    private final int totalCount;
    private final boolean end;
    private final String result;

    protected SaveProgressEvent(int finishedCount, int totalCount, boolean end, String result) {
        this.finishedCount = finishedCount;
        this.totalCount = totalCount;
        this.end = end;
        this.result = result;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isEnd() {
        return end;
    }

    public String getResult() {
        return result;
    }
}
