package cn.bralaro.importdata;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one grid cell, kept in the cell's tag.
 */
class ImportItemHolder {
    ImageView checkIcon;
    ImageView icon;
    TextView name;
    RelativeLayout background;
    final ImportCategoryAdapter adapter;

    ImportItemHolder(ImportCategoryAdapter adapter) {
        this.adapter = adapter;
    }
}
