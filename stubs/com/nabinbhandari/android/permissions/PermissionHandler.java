// Stand-in for the permissions library (com.nabinbhandari.android.permissions), served by no registry: the callback
// that Permissions.check reports to.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** Called when every permission asked for is granted. */
    public abstract void onGranted();

    /** Called with the permissions still not granted after the request. */
    public abstract void onDenied(Context context, ArrayList<String> deniedPermissions);
}
