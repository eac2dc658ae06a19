package cn.bralaro.importdata;

import android.view.View;

import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

/**
 * Import-from card 4: records the source and switches to the QR code screen.
 */
class CardFourClickListener implements View.OnClickListener {
    final NewPhoneImportFromFragment fragment;

    CardFourClickListener(NewPhoneImportFromFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NewPhoneImportFromFragment.importSource = 4;
        EventBus.getDefault().post(new SwitchFragmentEvent(FragmentType.NewPhoneQrcodeFragment));
    }
}
