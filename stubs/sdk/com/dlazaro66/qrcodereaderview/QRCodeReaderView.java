/*
 * Stand-in for QRCodeReaderView, the camera view that decodes QR codes (a device). It decodes nothing:
 * whoever plays the camera calls the listener with the text read. Only the members the app calls.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);
	}

	private boolean mCameraStarted;

	public QRCodeReaderView(Context context) {
		super(context);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
	}

	public void setBackCamera() {
	}

	public void setQRDecodingEnabled(boolean enabled) {
	}

	public void setAutofocusInterval(long intervalMillis) {
	}

	public void startCamera() {
		mCameraStarted = true;
	}

	public void stopCamera() {
		mCameraStarted = false;
	}

	public boolean isCameraStarted() {
		return mCameraStarted;
	}
}
