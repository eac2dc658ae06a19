package cn.bralaro.core.importdata;

/**
 * A category's exchange has started (start true) or ended.
 */
public class ExchangeCateStartOrEndEvent {
    private final String cate;
    private final boolean start;

    public ExchangeCateStartOrEndEvent(String cate, boolean start) {
        this.cate = cate;
        this.start = start;
    }

    public String getCate() {
        return cate;
    }

    public boolean isStart() {
        return start;
    }
}
