package cn.bralaro.core.phone.waiter;

import cn.bralaro.core.phone.model.DeviceEntry;

/**
 * Posted when a peer phone registers through /waiter/waitingClientIPOnAP; the wait screen moves on.
 */
public class ClientJoinedEvent {
    private final DeviceEntry device;

    public ClientJoinedEvent(DeviceEntry device) {
        this.device = device;
    }

    public DeviceEntry getDevice() {
        return device;
    }
}
