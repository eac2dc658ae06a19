/*
 * Base fragment for the exchange screens: onCreateView inflates the subclass's layout, then
 * initViews finds the header, back button and title, colors the header, sets the title and posts a
 * StatusBarEvent on the default EventBus so a subscriber can recolor the status bar. Subclasses
 * supply title and layout ids and may override both colors. Disconnect requests go out on the same
 * bus as an ExchangeDisconnectEvent.
 */
package cn.bralaro.importdata;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bralaro.importdata.event.ExchangeDisconnectEvent;
import cn.bralaro.importdata.event.StatusBarEvent;
import de.greenrobot.event.EventBus;

public abstract class ExchangeBaseFragment extends Fragment{

    protected RelativeLayout  header;
    protected RelativeLayout backButton;
    protected  TextView titleView;
    /**
     * Set in onCreate, so it is null until that callback has run.
     */
    public FragmentActivity activity;
    protected View rootView;


    public int getBackgroundColorRes(){
        return ColorIds.headerBackground;
    }
    public abstract int getTitleRes();
    public abstract  int getLayoutRes();

    /**
     * rootView must already be inflated; onCreateView assigns it just before calling this.
     */
    public void initViews() {
        header = (RelativeLayout)rootView.findViewById(ViewIds.header);
        header.setBackgroundColor(getResources().getColor(getBackgroundColorRes()));

        backButton = (RelativeLayout) rootView.findViewById(ViewIds.backButton);
        titleView = (TextView) rootView.findViewById(ViewIds.title);

        // The event carries the resolved color value, not the resource id.
        EventBus.getDefault().post(new StatusBarEvent(getResources().getColor(getStatusBarColorRes())));

        titleView.setText(getTitleRes());

        backButton.setOnClickListener(new BackClickListener(this));

    }

    public int getStatusBarColorRes() {
        return ColorIds.statusBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutRes(), container, false);
        initViews();
        return rootView;
    }

    /**
     * Only valid after initViews has run, since header and titleView are null until then. colorId
     * sets the header background, statusBarColorId the status bar and resId the title.
     */
    public void setHeaderStyle(int colorId, int statusBarColorId, int resId){
        header.setBackgroundColor(getResources().getColor(colorId));
        titleView.setText(resId);
        EventBus.getDefault().post(new StatusBarEvent(getResources().getColor(statusBarColorId)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void disconnect() {
        // Always passes false as connectError; callers that need true call postDisconnectEvent
        // directly.
        postDisconnectEvent(false);
    }

    public void postDisconnectEvent(boolean connectError){
        EventBus.getDefault().post(new ExchangeDisconnectEvent(connectError));
    }
}
