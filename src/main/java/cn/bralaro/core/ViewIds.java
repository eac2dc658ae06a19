/*
 * Names twelve generated view ids: a title, a message, four controls (cancel, settings, open
 * settings, close), and three icons.
 */
package cn.bralaro.core;

import cn.bralaro.R;

public final class ViewIds {
    public static final int title = R.id.title;
    public static final int message = R.id.message;
    public static final int cancel = R.id.cancel;
    public static final int settings = R.id.settings;
    /**
     * The icon ids come in pairs with frame ids, first through third, so code can address each
     * icon and its frame separately.
     */
    public static final int firstIcon = R.id.firstIcon;
    public static final int firstIconFrame = R.id.firstIconFrame;
    public static final int secondIcon = R.id.secondIcon;
    public static final int secondIconFrame = R.id.secondIconFrame;
    public static final int thirdIcon = R.id.thirdIcon;
    public static final int thirdIconFrame = R.id.thirdIconFrame;
    public static final int openSettings = R.id.openSettings;
    public static final int close = R.id.close;
}
