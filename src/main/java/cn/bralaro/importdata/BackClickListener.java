package cn.bralaro.importdata;

import android.view.View;

/**
 * The header's back button: goes back as the system back key does.
 */
class BackClickListener implements View.OnClickListener {
    final ExchangeBaseFragment fragment;

    BackClickListener(ExchangeBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.onBackPressed();
    }
}
