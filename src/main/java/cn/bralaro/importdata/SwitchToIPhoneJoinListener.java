/*
 * Click listener that posts a SwitchFragmentEvent for the wait-for-iPhone-join screen on the
 * default EventBus, where subscribers perform the actual switch.
 */
package cn.bralaro.importdata;

import android.view.View;

import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

class SwitchToIPhoneJoinListener implements View.OnClickListener {
    final NewPhoneQrcodeForIphoneFragment fragment;

    SwitchToIPhoneJoinListener(NewPhoneQrcodeForIphoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored; every click posts a new event, so repeated taps post
        // repeated switch requests.
        EventBus.getDefault().post(new SwitchFragmentEvent(FragmentType.NewPhoneWaitIPhoneJoinFragment));
    }
}
