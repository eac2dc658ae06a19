package cn.bralaro.core.importdata;

/**
 * Posted when the peer has answered the sync message and ExchangeManager holds its lists; the
 * screen then shows the progress and calls ExchangeManager.start.
 */
public class ExchangeReadyEvent {
}
