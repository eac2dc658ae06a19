/*
 * Names the header and status bar color resources for this package.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ColorIds {
    public static final int headerBackground = R.color.header_background;
    public static final int statusBar = R.color.status_bar;
}
