package cn.bralaro.core.phone.waiter;

/**
 * Posted when a peer phone registers through /waiter/waitingClientIPOnAP; the wait screen moves on.
 */
public class ClientJoinedEvent {
}
