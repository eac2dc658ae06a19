/*
 * Click listener that posts a SwitchFragmentEvent for the wait-for-old-phone-join screen on the
 * default EventBus, where subscribers perform the switch.
 */
package cn.bralaro.importdata;

import android.view.View;

import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

class SwitchToOldPhoneJoinListener implements View.OnClickListener {
    final NewPhoneQrcodeFragment fragment;

    SwitchToOldPhoneJoinListener(NewPhoneQrcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored and each click posts a fresh event, so taps are never
        // merged.
        EventBus.getDefault().post(new SwitchFragmentEvent(FragmentType.NewPhoneWaitOldPhoneJoinFragment));
    }
}
