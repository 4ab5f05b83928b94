/*
 * Checks the camera permission through the application context and requests it through the
 * caller's activity, using the runtime permission API.
 */
package com.obvizo.v2.core.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.obvizo.v2.GBApplication;

public class PermissionsUtils {

	/**
	 * The permission result reaches the activity's onRequestPermissionsResult with this code,
	 * which is how the camera request is told apart from others.
	 */
	public static final int REQUEST_CODE_CAMERA = 0;

	public static boolean isCameraPermissionGranted() {
		return GBApplication.getAppContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the camera; the activity hears with request code 0
	 */
	public static void requestCameraPermissionFromActivity(Activity activity) {
		activity.requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
	}
}
