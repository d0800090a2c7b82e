// Stand-in for the permissions library (com.nabinbhandari.android.permissions), served by no registry: checks
// permissions and asks the user for those not yet granted, through the activity's result registry.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class Permissions {

    /** Numbers the registry keys, so that requests running at once do not share one. */
    private static int requestCount;

    public static void check(Context context, String permission, String rationale, PermissionHandler handler) {
        check(context, new String[]{permission}, rationale, null, handler);
    }

    /**
     * Calls onGranted at once if every permission is granted; otherwise requests the missing ones from the
     * user (context must be a ComponentActivity) and calls onGranted or onDenied with those still denied.
     * The rationale and options are accepted, not used.
     */
    public static void check(Context context, String[] permissions, String rationale, Object options,
                             PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(((ComponentActivity) context).getActivityResultRegistry().register(
                "permissions_" + ++requestCount, new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher.get().unregister();
                    ArrayList<String> denied = new ArrayList<>();
                    for (String permission : missing) {
                        if (!Boolean.TRUE.equals(result.get(permission))) {
                            denied.add(permission);
                        }
                    }
                    if (denied.isEmpty()) {
                        handler.onGranted();
                    } else {
                        handler.onDenied(context, denied);
                    }
                }));
        launcher.get().launch(missing.toArray(new String[0]));
    }
}
