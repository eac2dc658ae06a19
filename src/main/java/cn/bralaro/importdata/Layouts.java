/*
 * Re-exports two row layout ids from R under shorter names.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class Layouts {
    public static final int importItem = R.layout.import_item;
    public static final int completeItem = R.layout.complete_item;
}
