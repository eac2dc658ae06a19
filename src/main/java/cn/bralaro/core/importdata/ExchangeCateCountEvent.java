package cn.bralaro.core.importdata;

/**
 * How many entries the peer listed for one category.
 */
public class ExchangeCateCountEvent {
    private final String cate;
    private final int count;

    public ExchangeCateCountEvent(String cate, int count) {
        this.cate = cate;
        this.count = count;
    }

    public String getCate() {
        return cate;
    }

    public int getCount() {
        return count;
    }
}
