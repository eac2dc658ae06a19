/*
 * Checks the SMS, contacts and call-log checks. Each returns false and requests exactly the one
 * missing permission with its own request code, and returns true without requesting anything once
 * granted.
 */
package cn.bralaro.core.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    /**
     * Reads the last request the shadow recorded, which must ask for this single permission with
     * this code.
     */
    private static void assertRequested(Activity activity, String permission, int code) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        assertEquals(code, request.requestCode);
    }

    @Test
    public void checksRequestMissingPermissionsAndPassGrantedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PermissionChecker.checkSmsPermission(activity));
        assertRequested(activity, Manifest.permission.READ_SMS, PermissionChecker.REQUEST_SMS);
        assertFalse(PermissionChecker.checkContactsPermission(activity));
        assertRequested(activity, Manifest.permission.WRITE_CONTACTS, PermissionChecker.REQUEST_CONTACTS);
        assertFalse(PermissionChecker.checkCallLogPermission(activity));
        assertRequested(activity, Manifest.permission.WRITE_CALL_LOG, PermissionChecker.REQUEST_CALL_LOG);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        // A fresh activity has no recorded request, so the null check below proves the granted
        // checks requested nothing.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PermissionChecker.checkSmsPermission(activity));
        assertTrue(PermissionChecker.checkContactsPermission(activity));
        assertTrue(PermissionChecker.checkCallLogPermission(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
