/*
 * Shows a permission explanation and sends the user to the matching system settings page. launch
 * packs the permission names and a request code into a bundle, and onCreate unpacks and validates
 * them. The request code picks both the message text and the settings screen the settings button
 * opens, and the permission count decides how many icons appear. When a settings screen returns,
 * onActivityResult re-checks the grant for that code's group and finishes with RESULT_OK only once
 * it holds, while the back key finishes with RESULT_CANCELED. Codes 2-6, 11, 16 and 17 form the
 * write-settings group, and 7, 8, 13 and 14 form the location group.
 */
package cn.bralaro.core.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralaro.core.LayoutIds;
import cn.bralaro.core.PermissionIcons;
import cn.bralaro.core.StringIds;
import cn.bralaro.core.ViewIds;

import java.util.Hashtable;
import java.util.Map;

public class PermissionConfirmActivity extends Activity {
	String[] permissions;
	int requestCode;
	/**
	 * Every requested permission needs an entry here, because updateIcons passes the looked-up
	 * Integer straight to setImageResource, which takes an int.
	 */
	public static final Map<String, Integer> permissionIcons = new Hashtable<String, Integer>();

	TextView titleView;
	TextView messageView;
	TextView cancelButton;
	TextView settingsButton;

	ImageView firstIcon;
	/**
	 * Each icon has a frame view whose visibility updateIcons switches together with the icon.
	 */
	View firstIconFrame;
	ImageView secondIcon;
	View secondIconFrame;
	ImageView thirdIcon;
	View thirdIconFrame;

	static {
		permissionIcons.put(Manifest.permission.WRITE_SETTINGS, PermissionIcons.WRITE_SETTINGS);
		permissionIcons.put(Manifest.permission.ACCESS_COARSE_LOCATION, PermissionIcons.COARSE_LOCATION);
		permissionIcons.put(Manifest.permission.ACCESS_FINE_LOCATION, PermissionIcons.FINE_LOCATION);
		permissionIcons.put(Manifest.permission.WRITE_CONTACTS, PermissionIcons.WRITE_CONTACTS);
		permissionIcons.put(Manifest.permission.READ_SMS, PermissionIcons.READ_SMS);
		permissionIcons.put(Manifest.permission.CAMERA, PermissionIcons.CAMERA);
		permissionIcons.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionIcons.WRITE_EXTERNAL_STORAGE);
		permissionIcons.put(Manifest.permission.WRITE_CALL_LOG, PermissionIcons.WRITE_CALL_LOG);
	}

	/**
	 * Used for both outcomes; the caller receives it in onActivityResult under the code it
	 * launched with.
	 */
	final void finishWithResult(int result) {
		setResult(result);
		finish();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void launch(Activity activity, String[] permissions, int requestCode) {
		Intent intent = new Intent(activity, PermissionConfirmActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("permissionIntentKey", permissions);
		bundle.putInt("permissionIntentCode", requestCode);
		intent.putExtra("permissionBundle", bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	private boolean isArgsInvalid(String[] permissions, int requestCode) {
		// A code missing from the bundle reads as the default -1 in onCreate, so it fails here
		// just like null or empty permissions.
		return (permissions == null) || (permissions.length < 1) || (requestCode < 1);
	}

	private void initViews() {
		titleView = (TextView)findViewById(ViewIds.title);
		messageView = (TextView)findViewById(ViewIds.message);
		cancelButton = (TextView)findViewById(ViewIds.cancel);
		cancelButton.setOnClickListener(new CancelListener(this));
		settingsButton = (TextView)findViewById(ViewIds.settings);
		settingsButton.setOnClickListener(new OpenSettingsListener(this));

		firstIcon = (ImageView)findViewById(ViewIds.firstIcon);
		firstIconFrame = findViewById(ViewIds.firstIconFrame);
		secondIcon = (ImageView)findViewById(ViewIds.secondIcon);
		secondIconFrame = findViewById(ViewIds.secondIconFrame);
		thirdIcon = (ImageView)findViewById(ViewIds.thirdIcon);
		thirdIconFrame = findViewById(ViewIds.thirdIconFrame);
		updateMessage();
	}

	private void updateMessage() {
		// Codes outside these cases, such as 15, leave the layout's message text unchanged.
		switch(requestCode) {
		case 1: {
			messageView.setText(getString(StringIds.msgFirst));
			break;
		}
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 11:
		case 16:
		case 17: {
			messageView.setText(getString(StringIds.msgWriteSettings));
			break;
		}
		case 7:
		case 8:
		case 13:
		case 14: {
			messageView.setText(getString(StringIds.msgLocation));
			break;
		}
		case 9: {
			messageView.setText(getString(StringIds.msgCase9));
			break;
		}
		case 10:
        case 12: {
			messageView.setText(getString(StringIds.msgCases10And12));
			break;
		}
		}
		updateIcons();
	}

	private void updateIcons() {
		// Three permissions fill all three slots. Two hide the first slot and fill the second and
		// third from permissions[0] and [1]. Any other count, including four or more, shows only
		// permissions[0] in the first slot.
		if (permissions.length == 3) {
			firstIcon.setImageResource(permissionIcons.get(permissions[0]));
			firstIcon.setVisibility(View.VISIBLE);
			firstIconFrame.setVisibility(View.VISIBLE);

			secondIcon.setImageResource(permissionIcons.get(permissions[1]));
			secondIcon.setVisibility(View.VISIBLE);
			secondIconFrame.setVisibility(View.VISIBLE);

			thirdIcon.setImageResource(permissionIcons.get(permissions[2]));
			thirdIcon.setVisibility(View.VISIBLE);
			thirdIconFrame.setVisibility(View.VISIBLE);
		} else if (permissions.length == 2) {
			firstIcon.setVisibility(View.GONE);
			firstIconFrame.setVisibility(View.GONE);

			secondIcon.setImageResource(permissionIcons.get(permissions[0]));
			secondIcon.setVisibility(View.VISIBLE);
			secondIconFrame.setVisibility(View.VISIBLE);

			thirdIcon.setImageResource(permissionIcons.get(permissions[1]));
			thirdIcon.setVisibility(View.VISIBLE);
			thirdIconFrame.setVisibility(View.VISIBLE);
		} else {
			firstIcon.setImageResource(permissionIcons.get(permissions[0]));
			firstIcon.setVisibility(View.VISIBLE);
			firstIconFrame.setVisibility(View.VISIBLE);

			secondIcon.setVisibility(View.GONE);
			secondIconFrame.setVisibility(View.GONE);

			thirdIcon.setVisibility(View.GONE);
			thirdIconFrame.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	final void openPermissionSettings() {
		// Uses the same grouping as updateMessage and onActivityResult, so a change to one switch
		// must be mirrored in the others.
		switch(requestCode) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 11:
		case 16:
		case 17:
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), requestCode);
			break;
		case 7:
		case 8:
		case 13:
		case 14:
			requestLocationPermission();
			break;
		default: {
			openAppDetailsSettings();
			break;
		}
		}
	}

	private void requestLocationPermission() {
		// If coarse location is already granted, the button does nothing and the dialog stays
		// open.
		if(!PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			openAppDetailsSettings();
		}
	}

	public void openAppDetailsSettings() {
		// Started for a result under this dialog's request code, so onActivityResult below can
		// re-check on return.
		final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, requestCode);
	}

	@Override
	@TargetApi(value = Build.VERSION_CODES.M)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results under other codes skip the checks and go straight to super. A failed check
		// leaves the dialog open so the user can press the settings button again.
		if (requestCode == this.requestCode) {
			switch (this.requestCode) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 11:
			case 16:
			case 17: {
				// canWriteSettings decides for this whole group, whichever names are in
				// permissions.
				if (PermissionChecker.canWriteSettings(this)) {
					finishWithResult(Activity.RESULT_OK);
				}
				break;
			}
			case 7:
			case 8:
			case 13:
			case 14: {
				if(PermissionChecker.hasPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					finishWithResult(Activity.RESULT_OK);
				}
				break;
			}
			default: {
				for (String permission : this.permissions) {
					// One missing permission keeps the dialog open.
					if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						// Returning here also skips the super call at the end.
						return;
					}

				}
				this.finishWithResult(Activity.RESULT_OK);
				break;
			}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.permissionConfirm);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			Intent intent = getIntent();
			// On these early returns initViews never runs, so no listeners or icons are set.
			if (intent == null) {
				return;
			}
			final Bundle bundle = intent.getBundleExtra("permissionBundle");
			if (bundle == null) {
				return;
			}
			final String[] requested = bundle.getStringArray("permissionIntentKey");
			final int reqCode = bundle.getInt("permissionIntentCode", -1);
			if (isArgsInvalid(requested, reqCode)) {
				finishWithResult(Activity.RESULT_CANCELED);
				return;
			}
			permissions = requested;
			requestCode = reqCode;
		}
		initViews();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back cancels; true is returned for every key, so the activity reports each key as
			// handled.
			case KeyEvent.KEYCODE_BACK: {
				finishWithResult(Activity.RESULT_CANCELED);
				break;
			}
			default:
				break;
		}
		return true;
	}
}
