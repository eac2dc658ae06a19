package cn.bralaro.importdata.event;

/**
 * Ends the exchange: the activity closes the hotspot and returns to the first screen.
 */
public class ExchangeDisconnectEvent {
    public final boolean connectError;

    public ExchangeDisconnectEvent(boolean connectError) {
        this.connectError = connectError;
    }
}
