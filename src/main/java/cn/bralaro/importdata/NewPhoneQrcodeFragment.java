package cn.bralaro.importdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralaro.core.util.LayoutConfig;
import cn.bralaro.core.util.PageTracker;

public class NewPhoneQrcodeFragment extends ExchangeBaseFragment {

    /**
     * Both arguments are stored by newInstance but never read in this class.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewPhoneQrcodeFragment.
     */
    public static NewPhoneQrcodeFragment newInstance(String param1, String param2) {
        NewPhoneQrcodeFragment fragment = new NewPhoneQrcodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NewPhoneQrcodeFragment() {
        // Required empty public constructor
    }

    @Override
    public int getTitleRes() {
        return StringIds.qrcodeTitle;
    }

    @Override
    public int getLayoutRes() {
        return LayoutIds.newPhoneQrcode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call comes first because it inflates rootView, which every lookup below
        // depends on.
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout pic = (LinearLayout) rootView.findViewById(ViewIds.picLayout);
        LinearLayout qrcode = (LinearLayout) rootView.findViewById(ViewIds.qrcodeLayout);
        // Show either the picture layout or the QR code layout
        if (LayoutConfig.usePictureLayout()) {
            // GONE rather than INVISIBLE, so the hidden layout takes no space.
            pic.setVisibility(View.VISIBLE);
            qrcode.setVisibility(View.GONE);
        } else {
            pic.setVisibility(View.GONE);
            qrcode.setVisibility(View.VISIBLE);
        }
        // The layout for this screen must contain the noQrcode view as well as the next button, or
        // the listener calls throw.
        TextView noQrCode = (TextView) rootView.findViewById(ViewIds.noQrcode);
        noQrCode.setOnClickListener(new SwitchToOldPhoneDownloadListener(this));
        Button next = (Button) rootView.findViewById(ViewIds.nextButton);
        next.setOnClickListener(new SwitchToOldPhoneJoinListener(this));
        return rootView;
    }

    public void noop() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The name passed to pageStart must match the one passed to pageEnd in onPause exactly, so start
        // and end pair up.
        PageTracker.pageStart("NewPhoneQrcodeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.pageEnd("NewPhoneQrcodeFragment");
    }
}
