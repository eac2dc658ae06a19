package cn.bralaro.importdata.event;

/** Progress of saving received contacts into the phone. */
public class SaveContactEvent extends SaveProgressEvent {
    public SaveContactEvent(int finishedCount, int totalCount, boolean end, String result) {
        super(finishedCount, totalCount, end, result);
    }
}
