package cn.bralaro.importdata;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bralaro.core.util.PageTracker;

/**
 * 导入支持的旧机型
 */
public class NewPhoneImportFromFragment extends ExchangeBaseFragment {

    /**
     * Both arguments are stored by newInstance but never read in this class.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so one value is shared by every instance and outlives each fragment.
     */
    public static int importSource;

    CardView cardOne;
    CardView cardTwo;
    CardView cardThree;
    CardView cardFour;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewPhoneImportFromFragment.
     */
    public static NewPhoneImportFromFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle keyed by ARG_PARAM1 and ARG_PARAM2.
        NewPhoneImportFromFragment fragment = new NewPhoneImportFromFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NewPhoneImportFromFragment() {
        // Required empty public constructor
    }

    @Override
    public int getTitleRes() {
        return StringIds.importFromTitle;
    }

    @Override
    public int getLayoutRes() {
        return LayoutIds.newPhoneImportFrom;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call has to come first because it inflates rootView and sets up the header.
        // Its return value is dropped in favour of the rootView field.
        super.onCreateView(inflater, container, savedInstanceState);
        // Each of the four cards gets its own listener. If the layout lacks any card id, the
        // setOnClickListener call after that lookup throws.
        cardOne = (CardView) rootView.findViewById(ViewIds.importCardOne);
        cardOne.setOnClickListener(new CardOneClickListener(this));
        cardFour = (CardView) rootView.findViewById(ViewIds.importCardFour);
        cardFour.setOnClickListener(new CardFourClickListener(this));
        cardTwo = (CardView) rootView.findViewById(ViewIds.importCardTwo);
        cardTwo.setOnClickListener(new CardTwoClickListener(this));
        cardThree = (CardView) rootView.findViewById(ViewIds.importCardThree);
        cardThree.setOnClickListener(new CardThreeClickListener(this));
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
        // The name passed to pageStart must stay identical to the one passed to pageEnd in onPause, or
        // the two calls will not pair up.
        PageTracker.pageStart("NewPhoneImportFromFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.pageEnd("NewPhoneImportFromFragment");
    }
}
