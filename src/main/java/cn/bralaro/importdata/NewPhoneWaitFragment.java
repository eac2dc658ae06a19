/*
 * Picks the screen variant from its arguments and asks ApController for a hotspot whose name comes
 * from ApNameProtocol. It then writes the joining instructions into the wait text. The fragment
 * stays registered on the default EventBus from onCreate to onDestroy. While it is registered, a
 * ClientJoinedEvent makes it ask the activity, through a SwitchFragmentEvent, for the
 * NewPhoneReduplicateFragment screen.
 */
package cn.bralaro.importdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bralaro.core.ap.ApController;
import cn.bralaro.core.ap.ApNameProtocol;
import cn.bralaro.core.phone.waiter.ClientJoinedEvent;
import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

/**
 * The three wait screens: opens the hotspot the old phone joins (an iPhone's, or a plain one for
 * the download-me screen, which shows the address of the download page), and moves on to the
 * transfer screen once the old phone registers.
 */
public class NewPhoneWaitFragment extends ExchangeBaseFragment {
    private static final String ARG_TYPE = "type";
    static final String AP_PASSWORD = "bralaro88";
    /**
     * The same timeout is passed to createAp for every variant: 30000 ms, or 30 seconds.
     */
    static final long AP_TIMEOUT_MILLIS = 30000;

    /**
     * Stores the type by its enum name. onCreateView reads it back with valueOf, which throws if
     * the fragment was made without these arguments.
     */
    public static NewPhoneWaitFragment newInstance(FragmentType type) {
        NewPhoneWaitFragment fragment = new NewPhoneWaitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return ImportStrings.wait_title;
    }

    @Override
    public int getLayoutRes() {
        return ImportLayouts.new_phone_wait;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FragmentType type = FragmentType.valueOf(getArguments().getString(ARG_TYPE));
        // Only the iPhone variant gets the first prefix, and the other two types share one name.
        // Of those two, only the download variant also shows a page address.
        String ssid = ApNameProtocol.encodeApName(type == FragmentType.NewPhoneWaitIPhoneJoinFragment ? "ADH" : "ADY");
        TextView text = (TextView) rootView.findViewById(ImportIds.wait_text);
        if (type == FragmentType.NewPhoneWaitOldPhoneDownloadMeFragment) {
            // This runs on each view creation, so a recreated view calls createAp again with the
            // same name.
            ApController.getInstance().createAp(ssid, "", AP_TIMEOUT_MILLIS, 0);
            text.setText(getString(ImportStrings.wait_download, ssid, ((ExchangeActivity) getActivity()).server.createNewDirectUrl()));
        } else {
            ApController.getInstance().createAp(ssid, AP_PASSWORD, AP_TIMEOUT_MILLIS, 0);
            text.setText(getString(ImportStrings.wait_join, ssid));
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread. The method only posts the switch request.
     */
    public void onEventMainThread(ClientJoinedEvent event) {
        EventBus.getDefault().post(new SwitchFragmentEvent(FragmentType.NewPhoneReduplicateFragment));
    }
}
