package cn.bralaro.core;

/**
 * Posted when the app's exchange activity is destroyed; screens drop their EventBus subscription.
 */
public class ExitAppEvent {
}
