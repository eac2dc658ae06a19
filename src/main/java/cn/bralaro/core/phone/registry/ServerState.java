/*
 * States of PhoneHttpServer; it starts INITIAL, and createNewDirectUrl sets WAITING.
 */
package cn.bralaro.core.phone.registry;

public enum ServerState {
    INITIAL,
    WAITING,
    DIRECT,
    VERIFYING,
    OFFLINEMODE
}
