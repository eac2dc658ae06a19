/*
 * Mirrors view ids from R.id under identical names, one int constant per view, for code in this
 * package that finds views in the exchange screens' layouts.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportIds {
    /**
     * Each field copies exactly one R.id constant of the same name, so renaming a view id in a
     * layout means changing the matching reference here too; a name left stale here no longer
     * refers to an id that exists in R.
     */
    public static final int wave_hint_text = R.id.wave_hint_text;
    public static final int wave_view = R.id.wave_view;
    public static final int rotation_view = R.id.rotation_view;
    public static final int confirm_button = R.id.confirm_button;
    public static final int cancel_layout = R.id.cancel_layout;
    public static final int category_grid = R.id.category_grid;
    public static final int start_button = R.id.start_button;
    public static final int title_text = R.id.title_text;
    public static final int category_list = R.id.category_list;
    public static final int transfer_progress = R.id.transfer_progress;
    public static final int done_image = R.id.done_image;
    public static final int count_text = R.id.count_text;
    public static final int progress_layout = R.id.progress_layout;
    public static final int message_text = R.id.message_text;
    public static final int icon_image = R.id.icon_image;
    public static final int select_layout = R.id.select_layout;
    public static final int content_layout = R.id.content_layout;
    public static final int transfer_layout = R.id.transfer_layout;
    public static final int reveal_view = R.id.reveal_view;
    public static final int done_text = R.id.done_text;
    public static final int coordinator_layout = R.id.coordinator_layout;
    public static final int wait_text = R.id.wait_text;
}
