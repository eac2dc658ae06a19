package cn.bralaro.importdata;

import android.view.View;

import cn.bralaro.core.importdata.ExchangeManager;

/**
 * Starts the ExchangeManager import with adapter.fragment.getActivity(), whichever row's button was clicked.
 */
class StartImportClickListener implements View.OnClickListener {
        final CompleteItemAdapter adapter;

        StartImportClickListener(CompleteItemAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            ExchangeManager.getInstance().start(adapter.fragment.getActivity());
        }
    }
