/*
 * Handles the storage-permission rationale dialog: only the positive button requests
 * WRITE_EXTERNAL_STORAGE, using the activity's pendingAction as request code so
 * onRequestPermissionsResult resumes the wallpaper action.
 */
package com.CalbeRen;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionClickListener implements DialogInterface.OnClickListener {

	final Gallery77583 activity;
	
	PermissionClickListener(final Gallery77583 theActivity) {
		activity = theActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			String[] perms = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions(activity, perms, activity.pendingAction);
		}
	}

}
