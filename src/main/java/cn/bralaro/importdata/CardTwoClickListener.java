package cn.bralaro.importdata;

import android.view.View;

import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

/**
 * Import-from card 2: records the source and switches to the iPhone QR code screen.
 */
class CardTwoClickListener implements View.OnClickListener {
    final NewPhoneImportFromFragment fragment;

    CardTwoClickListener(NewPhoneImportFromFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NewPhoneImportFromFragment.importSource = 2;
        EventBus.getDefault().post(new SwitchFragmentEvent(FragmentType.NewPhoneQrcodeForIphoneFragment));
    }
}
