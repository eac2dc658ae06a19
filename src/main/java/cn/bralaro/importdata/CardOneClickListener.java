package cn.bralaro.importdata;

import android.view.View;

import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

/**
 * Import-from card 1: records the source and switches to the QR code screen.
 */
class CardOneClickListener implements View.OnClickListener {
    final NewPhoneImportFromFragment fragment;

    CardOneClickListener(NewPhoneImportFromFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NewPhoneImportFromFragment.importSource = 1;
        EventBus.getDefault().post(new SwitchFragmentEvent(FragmentType.NewPhoneQrcodeFragment));
    }
}
