package cn.bralaro.importdata.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts a drawable resource of this app into an image view.
 */
public class IconLoader {
    private final Context context;

    public IconLoader(Context context) {
        this.context = context;
    }

    public void setIcon(ImageView view, int resId) {
        view.setImageDrawable(context.getResources().getDrawable(resId));
    }
}
