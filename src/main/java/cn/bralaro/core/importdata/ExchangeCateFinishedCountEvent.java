package cn.bralaro.core.importdata;

/**
 * How many entries of one category have been exchanged so far.
 */
public class ExchangeCateFinishedCountEvent {
    private final String cate;
    private final int finishedCount;

    public ExchangeCateFinishedCountEvent(String cate, int finishedCount) {
        this.cate = cate;
        this.finishedCount = finishedCount;
    }

    public String getCate() {
        return cate;
    }

    public int getFinishedCount() {
        return finishedCount;
    }
}
