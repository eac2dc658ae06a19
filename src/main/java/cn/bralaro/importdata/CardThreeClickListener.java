package cn.bralaro.importdata;

import android.view.View;

import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

/**
 * Import-from card 3: records the source and switches to the QR code screen.
 */
class CardThreeClickListener implements View.OnClickListener {
    final NewPhoneImportFromFragment fragment;

    CardThreeClickListener(NewPhoneImportFromFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NewPhoneImportFromFragment.importSource = 3;
        EventBus.getDefault().post(new SwitchFragmentEvent(FragmentType.NewPhoneQrcodeFragment));
    }
}
