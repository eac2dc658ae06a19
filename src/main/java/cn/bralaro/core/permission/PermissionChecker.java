/*
 * Checks runtime permissions through the support library. Each of the three activity checks asks
 * for a missing permission at once; the answer comes back later under REQUEST_SMS,
 * REQUEST_CONTACTS or REQUEST_CALL_LOG. A false return means only that the request was made, not
 * that it was refused.
 */
package cn.bralaro.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks. The activity checks ask the system for a missing permission and return false;
 * the answer comes to the activity's onRequestPermissionsResult under the kind's request code.
 */
public final class PermissionChecker {
	public static final int REQUEST_SMS = 101;
	public static final int REQUEST_CONTACTS = 102;
	public static final int REQUEST_CALL_LOG = 103;

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean canWriteSettings(Context context) {
		// Settings.System.canWrite exists only from API 23, so older versions count as allowed.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
	}

	public static boolean checkSmsPermission(Activity activity) {
		// The SMS check asks for read permission, while the contacts and call-log checks ask for
		// write permission.
		return checkOrRequest(activity, Manifest.permission.READ_SMS, REQUEST_SMS);
	}

	public static boolean checkContactsPermission(Activity activity) {
		return checkOrRequest(activity, Manifest.permission.WRITE_CONTACTS, REQUEST_CONTACTS);
	}

	public static boolean checkCallLogPermission(Activity activity) {
		return checkOrRequest(activity, Manifest.permission.WRITE_CALL_LOG, REQUEST_CALL_LOG);
	}

	private static boolean checkOrRequest(Activity activity, String permission, int requestCode) {
		if (hasPermission(activity, permission)) {
			return true;
		}
		// Returns at once, asking for this single permission; the result arrives later through the
		// activity.
		ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
		return false;
	}
}
