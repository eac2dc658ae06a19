/*
 * Names the view ids of a grid cell (import_item_*) and of a results-list row (complete_item_*),
 * four each, matching the view fields of ImportItemHolder and CompleteItemHolder.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class Ids {
    public static final int importItemCheck = R.id.import_item_check;
    public static final int importItemIcon = R.id.import_item_icon;
    public static final int importItemName = R.id.import_item_name;
    public static final int importItemBackground = R.id.import_item_background;
    public static final int completeItemIcon = R.id.complete_item_icon;
    public static final int completeItemName = R.id.complete_item_name;
    public static final int completeItemDescription = R.id.complete_item_description;
    public static final int completeItemButton = R.id.complete_item_button;
}
