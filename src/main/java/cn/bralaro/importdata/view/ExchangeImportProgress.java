package cn.bralaro.importdata.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The transfer screen's bar for the running category, in percent (0 to 100).
 */
public class ExchangeImportProgress extends ProgressBar {
    public ExchangeImportProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
