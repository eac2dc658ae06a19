/*
 * Shows the old phone's prevent-restore screen. onCreate creates a PreventRestoreController with a
 * Handler that holds this fragment, and onCreateView binds the wave, rotation and confirm views
 * and then starts that controller. The confirm button and the handler call back into this
 * fragment; showConfirmDialog asks the user to confirm, and ResultCallback receives the answer.
 * isRestoring asks the controller and reports false before onCreate has run.
 */
package cn.bralaro.importdata;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.bralaro.core.util.PageTracker;
import cn.bralaro.importdata.scan.PreventRestoreController;
import cn.bralaro.importdata.view.wave.ExchangeRotation;
import cn.bralaro.importdata.view.wave.ExchangeWaveView;
import cn.bralaro.views.materialdesign.dialog.MaterialDialog;

public class OldPhonePreventRestoreFragment extends ExchangeBaseFragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	ExchangeWaveView waveView;
	private ExchangeRotation rotationView;
	PreventRestoreController restoreController;
	Button confirmButton;
	TextView waveHintText;

	public static OldPhonePreventRestoreFragment newInstance(String param1, String param2) {
		OldPhonePreventRestoreFragment fragment = new OldPhonePreventRestoreFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Built with the fragment, so it already exists when onCreate(Bundle) hands it to
	 * PreventRestoreController.
	 */
	final Handler handler = new PreventRestoreHandler(this);

	public OldPhonePreventRestoreFragment() {
	}

	/**
	 * Cancel and confirm both go to ResultCallback, which receives the dialog's button choice.
	 */
	public void showConfirmDialog() {
		new MaterialDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL)
				.title(ImportStrings.prevent_restore_dialog_title)
				.titleColorRes(ImportColors.dialog_text)
				.content(ImportStrings.prevent_restore_dialog_content)
				.contentColorRes(ImportColors.dialog_text)
				.positiveText(ImportStrings.confirm)
				.positiveColorRes(ImportColors.accent)
				.negativeText(ImportStrings.cancel)
				.negativeColorRes(ImportColors.accent)
				.callback(new ResultCallback(this))
				.show();
	}

	@Override
	public int getBackgroundColorRes() {
		return ImportColors.prevent_restore_background;
	}

	@Override
	public int getTitleRes() {
		return ImportStrings.prevent_restore_title;
	}

	@Override
	public int getLayoutRes() {
		return ImportLayouts.old_phone_prevent_restore;
	}

	@Override
	public int getStatusBarColorRes() {
		return ImportColors.prevent_restore_background;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		waveHintText = (TextView) rootView.findViewById(ImportIds.wave_hint_text);
		waveView = (ExchangeWaveView) rootView.findViewById(ImportIds.wave_view);
		rotationView = (ExchangeRotation) rootView.findViewById(ImportIds.rotation_view);
		confirmButton = (Button) rootView.findViewById(ImportIds.confirm_button);
		confirmButton.setOnClickListener(new ButtonClickListener(this));
		// restoreController is assigned only in onCreate(Bundle); this line needs that call to have run
		// first, or it throws on null.
		restoreController.start();
		return rootView;
	}

	/**
	 * Public so that code outside the fragment can start the rotation animation, which needs
	 * onCreateView to have bound rotationView.
	 */
	public void startRotation() {
		rotationView.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		restoreController = new PreventRestoreController(activity, handler);
	}

	/**
	 * Null-safe, because restoreController exists only after onCreate.
	 */
	public boolean isRestoring() {
		return restoreController != null ? restoreController.isRestoring() : false;
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.pageStart("OldPhonePreventRestoreFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.pageEnd("OldPhonePreventRestoreFragment");
	}
}
