package cn.bralaro.importdata;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one results-list row, kept in the row's tag.
 */
class CompleteItemHolder {
    ImageView icon;
    TextView name;
    TextView description;
    Button button;
    final CompleteItemAdapter adapter;

    CompleteItemHolder(CompleteItemAdapter adapter) {
        this.adapter = adapter;
    }
}
