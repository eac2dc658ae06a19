package cn.bralaro.importdata.event;

/** Progress of saving received call logs into the phone. */
public class SavePhonecallEvent extends SaveProgressEvent {
    public SavePhonecallEvent(int finishedCount, int totalCount, boolean end, String result) {
        super(finishedCount, totalCount, end, result);
    }
}
