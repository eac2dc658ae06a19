package cn.bralaro.importdata;

/**
 * One category of the transfer screen's grid and whether the user chose it.
 */
class ImportItem {
    String name;
    boolean selected;
    int iconRes;
    int backgroundRes;
    String key;
    final ImportCategoryAdapter adapter;

    ImportItem(ImportCategoryAdapter adapter) {
        this.adapter = adapter;
    }
}
