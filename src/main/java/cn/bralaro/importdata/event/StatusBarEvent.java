package cn.bralaro.importdata.event;

/**
 * Asks the exchange activity to colour the status bar: one colour, or a change from one colour to
 * another.
 */
public class StatusBarEvent {
    public final int fromColor;
    public final int toColor;

    public StatusBarEvent(int color) {
        this(color, color);
    }

    public StatusBarEvent(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
    }
}
