package cn.bralaro.importdata.event;

import cn.bralaro.importdata.FragmentType;

/**
 * Asks the exchange activity to replace the shown screen with the one of this type.
 */
public class SwitchFragmentEvent {
    private final FragmentType type;

    public SwitchFragmentEvent(FragmentType type) {
        this.type = type;
    }

    public FragmentType getType() {
        return type;
    }
}
