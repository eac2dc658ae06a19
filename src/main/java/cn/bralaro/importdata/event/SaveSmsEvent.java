package cn.bralaro.importdata.event;

/** Progress of saving received SMS into the phone. */
public class SaveSmsEvent extends SaveProgressEvent {
    public SaveSmsEvent(int finishedCount, int totalCount, boolean end, String result) {
        super(finishedCount, totalCount, end, result);
    }
}
