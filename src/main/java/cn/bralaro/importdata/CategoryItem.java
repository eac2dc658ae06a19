package cn.bralaro.importdata;

/**
 * One row of the transfer screen's results list: a category's title with its count, and its icon.
 */
class CategoryItem {
    String title;
    int icon;
    String type;
    final NewPhoneReduplicateFragment fragment;

    CategoryItem(NewPhoneReduplicateFragment fragment) {
        this.fragment = fragment;
    }
}
