package com.obvizo.v2.core.loyalty.punch.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.obvizo.raas.R;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.navbar.CommonNavbarButton;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.loyalty.data.LoyaltyManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.loyalty.GBBaseModel;
import com.obvizo.v2.models.loyalty.GBPunchCard;

import java.util.List;

/**
 * Results go back through a local broadcast rather than setResult, so callers register a
 * LocalBroadcastManager receiver for RECEIVER_RESULT_QRCODE_ACTION.
 */
public class LoyaltyQRCodeReaderActivity extends GBNavbarActivity 
													implements View.OnClickListener, QRCodeReaderView.OnQRCodeReadListener, LoyaltyManager.GBLoyaltyApiListener {
	
	private static final String TAG = LoyaltyQRCodeReaderActivity.class.getSimpleName();
	
	/**
	 * Consts.
	 */
	public static final String EXTRA_SECTION_ID = LoyaltyQRCodeReaderActivity.class.getName()+".EXTRA_SECTION_ID";
	public static final String EXTRA_PUNCHARD_OBJ = LoyaltyQRCodeReaderActivity.class.getName()+".EXTRA_PUNCHARD_OBJ";
	
	public static final String RECEIVER_RESULT_QRCODE_ACTION = LoyaltyQRCodeReaderActivity.class.getName()+".RECEIVER_RESULT_QRCODE_ACTION";	
	public static final String RECEIVER_RESULT_EXTRA_KEY = LoyaltyQRCodeReaderActivity.class.getName()+".RECEIVER_RESULT_EXTRA_KEY";
	/**
	 * This is the same key string as EXTRA_PUNCHARD_OBJ, so the card goes in and comes back under
	 * one key.
	 */
	public static final String RECEIVER_RESULT_EXTRA_PUNCH_CARD_OBJ = LoyaltyQRCodeReaderActivity.EXTRA_PUNCHARD_OBJ;
	
	/**
	 * Members.
	 */
	private String mSectionId;
	private GBPunchCard mGBPunchCard;
	
	// Views
	private TextView mTextViewInfo;
	private QRCodeReaderView mQRCodeView;
	private ViewGroup mViewGroupCenterContainer;
	private ImageView mImageViewCenterFrame;
	private ImageButton mButtonScan;
	
	// QRCode data
	private String mLastTextReaded;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		mSectionId = extras.getString(EXTRA_SECTION_ID);
		mGBPunchCard = (GBPunchCard)extras.getSerializable(EXTRA_PUNCHARD_OBJ);
		
		// The layout must be inflated into mContent before any findViewById below, or those
		// lookups return null.
		getLayoutInflater().inflate(R.layout.loyalty_qrcode_reader_activity, mContent, true);
		
		// QR code scan title in the NavBar
		mNavBar.overrideNavbarTextIfAny(Languages.getQRCodeScan());
		
		// Back Button
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(getBaseContext(), mSectionId);
		mNavBar.addLeftButton(backButton, new View.OnClickListener() {
			public void onClick(View v) {
				// Close the activity with a canceled result
				finishWithResult(2, null, null);
				// Called right after finish() so the screen slides out top to bottom instead of
				// using the default exit animation.
				overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
			}
		});
		
		mTextViewInfo = (TextView)findViewById(R.id.tvLoyaltyQRCodeReaderTextInfo);
		mButtonScan = (ImageButton)findViewById(R.id.ibLoyaltyQRCodeReaderScanButton);
		mViewGroupCenterContainer = (ViewGroup)findViewById(R.id.layoutLoyaltyQRCodeReaderCenterContainer);
		mImageViewCenterFrame = (ImageView)findViewById(R.id.ivLoyaltyQRCodeReaderFrameImage);
		
		// Initialize views.
		mImageViewCenterFrame.setImageResource(R.drawable.qr_code_reader_screen_decoration);
		mImageViewCenterFrame.setAlpha(0.4f);
		mImageViewCenterFrame.setScaleY(0.6f);
		mImageViewCenterFrame.setScaleX(0.6f);
		
		mButtonScan.setEnabled(true);
		
		// Scan button colors from the section settings.
		int buttonBackgroundColor = Settings.getGbsettingsSectionsActionscreensQrcodeButtonbackgroundcolor(mSectionId);
		int buttonColor = Settings.getGbsettingsSectionsActionscreensQrcodeButtoncolor(mSectionId);
		
		// Set the Off circle background.
		if(Utils.hasJellyBean_API16())
			mButtonScan.setBackground(UiUtils.createOvalBackground(buttonBackgroundColor));
		else
			mButtonScan.setBackgroundDrawable(UiUtils.createOvalBackground(buttonBackgroundColor));
		
		// Set the on image.
		mButtonScan.setImageResource(R.drawable.bt_qr_code_reader_drawing);
		mButtonScan.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
		
		// View scaling.
		mButtonScan.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
		        {
		                case MotionEvent.ACTION_DOWN:
		                    mButtonScan.setScaleX(1.2f);
		                    mButtonScan.setScaleY(1.2f);
		                break;
	
		                case MotionEvent.ACTION_UP:
		                	mButtonScan.setScaleX(1);
		                    mButtonScan.setScaleY(1);
		                break;
		        }
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the scale feedback.
				return false;
			}
		});
		mButtonScan.setOnClickListener(this);
		
		// Check camera availability.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
		    // Camera exists? Then there is some camera available.
			// Check Permissions for camera.
			if (PermissionsUtils.isCameraPermissionGranted())
				setupQRCodeReaderCameraLayout(true);
			else
				PermissionsUtils.requestCameraPermissionFromActivity(this);
		} 
		// No Camera hardware available.
		else {
			// This path and a denied permission both end in initializeNoCameraAvailable, which
			// picks the message by checking for camera hardware again.
			initializeNoCameraAvailable();		    
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.ibLoyaltyQRCodeReaderScanButton:
				// Pause Camera streaming.
				if(mQRCodeView != null)
					mQRCodeView.stopCamera();
				// The button uses the latest text decoded before the press, not a fresh read; the
				// camera is stopped first so it stays fixed while being checked and sent.
				if(mLastTextReaded != null && mLastTextReaded.isEmpty() == false) {
					boolean validateUrlReaded = validateUrlReaded(mLastTextReaded);
					if(validateUrlReaded)
						LoyaltyManager.instance().doPunchRequest(getBaseContext(), this, mGBPunchCard, mLastTextReaded, mSectionId);
					else {
						// Show invalid link string and resume camera preview after some seconds.
						Toast.makeText(getBaseContext(), Languages.getQRCodeIsInvalid(), Toast.LENGTH_SHORT).show();
						resumePreviewWithDelay(1500);		
					}
				}
				// No QR code
				else {
					// We have not find a QRCode then show no qr code message and resume camera preview after some seconds.
					Toast.makeText(getBaseContext(), Languages.getNoQrCodeFound(), Toast.LENGTH_SHORT).show();
					resumePreviewWithDelay(1500);
				}
			break;
		}
	}

	/**
	 * Check if passed url is valid, i.e. equal (ignoring case) to the reward's validation url.
	 */
	private boolean validateUrlReaded(String url) {
		boolean ret = false;
		// A reward without a validation URL never validates. The match ignores case, so "ABC"
		// equals "abc".
		if(url != null && mGBPunchCard.getGBReward().getQrcodeValidationUrl() != null)
			ret = url.equalsIgnoreCase(mGBPunchCard.getGBReward().getQrcodeValidationUrl());
		return ret;
	}
	
	private void responseWithNoPunchCardAvailable() {
		Toast.makeText(getBaseContext(), Languages.getNoPunchCardAvailable(), Toast.LENGTH_SHORT).show();
		resumePreviewWithDelay(1500);
	}
	
	@Override
	public void onRequestListSuccess(LoyaltyManager.GBLoyaltyApiRequestType requestType,
			List<GBBaseModel> listGbObjects, boolean fromCache) {
		
	}

	@Override
	public void onRequestSuccess(LoyaltyManager.GBLoyaltyApiRequestType requestType, GBBaseModel gbObject, boolean fromCache) {
		if (requestType == LoyaltyManager.GBLoyaltyApiRequestType.DO_PUNCHCARD_PUNCH) {
			if(gbObject instanceof GBPunchCard) {
				// Only a punch response carrying a GBPunchCard closes the screen; any other
				// success leaves the preview stopped.
				finishWithResult(3, mLastTextReaded, (GBPunchCard)gbObject);
			}
		}
	}
	
	@Override
	public void onRequestFailed(LoyaltyManager.GBLoyaltyApiRequestType requestType, String messageError) {
		if(requestType == LoyaltyManager.GBLoyaltyApiRequestType.DO_PUNCHCARD_PUNCH) {
			GBLog.e(TAG, "Error Message: " + messageError);
			// A usable server message is shown as is; otherwise the generic no-punch-card message
			// is used.
			if(Utils.isStringNonNull(messageError)) {
				Toast.makeText(this, messageError, Toast.LENGTH_SHORT).show();
				resumePreviewWithDelay(1500);
			}
			else {
				responseWithNoPunchCardAvailable();
			}
		}
	}
	
	private void resumePreviewWithDelay(long timeMillis) {
		// The resumed preview reads anew: a code that is no longer in view is not used again.
		mLastTextReaded = null;
		if(mQRCodeView != null)
			mQRCodeView.stopCamera();
		// The Handler is created on the UI thread, so the restart runs there after timeMillis,
		// e.g. 1500 ms.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				try {
					// The Runnable can fire after onDestroy has cleared mQRCodeView; this check
					// turns that into a no-op.
					if(mQRCodeView != null)
						mQRCodeView.startCamera();
				}
				catch(Exception e) {
					GBLog.e(TAG, e.getMessage(), e);
				}
			}
		};
		handler.postDelayed(r, timeMillis);
	}
	
	/**
	 * Setup QRCode Reading Camera Layout. 
	 */
	private void setupQRCodeReaderCameraLayout(boolean isCameraAvailable) {
		if(isCameraAvailable)
			initializeCamera();
		else
			initializeNoCameraAvailable();
	}
	
	/**
	 * 	Camera Available, we can initialize scan UI.
	 */
	private void initializeCamera() {
		mTextViewInfo.setVisibility(View.GONE);
		// Check if camera is not already initialized.
		if(mQRCodeView == null) {
			mQRCodeView = new QRCodeReaderView(this);
			mQRCodeView.setOnQRCodeReadListener(this);
			mQRCodeView.setBackCamera();
			mQRCodeView.setQRDecodingEnabled(true);
			mQRCodeView.setFocusableInTouchMode(true);
			// Autofocus is retried every 2000 ms.
			mQRCodeView.setAutofocusInterval(2000L);
			mQRCodeView.startCamera();
			mViewGroupCenterContainer.addView(mQRCodeView);
		}
	}
	
	/**
	 * No Camera Available, we have to show the relative message for it.
	 */
	private void initializeNoCameraAvailable() {
		mTextViewInfo.setVisibility(View.VISIBLE);
		// Check if camera is available but user does not provide permission, this is the Marshmallow runtime permissions cases.
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			mTextViewInfo.setText(Languages.getQRCodeNoCameraAuthorization());
		else
			mTextViewInfo.setText(Languages.getQRCodeNoCamera());
	}
	
	/**
	 * QRCodeReaderView listeners.
	 */
	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		GBLog.d(TAG, "onQRCodeRead found a new text: " + text);
		// Null or empty decodes are ignored so they never overwrite a good earlier read.
		if(text != null && text.isEmpty() == false)
			mLastTextReaded = text;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean isCameraAvailable = false;
		if(requestCode == PermissionsUtils.REQUEST_CODE_CAMERA) {
			// Exactly one granted result is required; an empty array from a cancelled dialog
			// counts as denied.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				isCameraAvailable = true;
			setupQRCodeReaderCameraLayout(isCameraAvailable);
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Send the Result for the punch card with the readed QR Code text.
	 * 
	 * @param result 2 when canceled, 3 when the punch request succeeded
	 * @param urlReaded the QR code text read
	 * @param gbPunchCard the punched card returned by the request
	 */
	private void finishWithResult(int result, String urlReaded, GBPunchCard gbPunchCard)
	{
		// The activity is finished before the broadcast is sent, so receivers see the result after
		// this screen has been asked to close.
		finish();
		
		Intent intentReceiver = new Intent(RECEIVER_RESULT_QRCODE_ACTION);
		intentReceiver.putExtra(RECEIVER_RESULT_EXTRA_KEY, result);
		// Only a success (3) carries the URL and card; a cancel (2) sends just the code.
		if(result == 3) {
			// This key is a bare literal, not prefixed with the class name like the other keys,
			// and receivers must use it exactly.
			intentReceiver.putExtra("RESULT_URL_KEY", urlReaded);
			intentReceiver.putExtra(RECEIVER_RESULT_EXTRA_PUNCH_CARD_OBJ, gbPunchCard);
		}
		LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intentReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mQRCodeView != null)
			mQRCodeView.startCamera();
	}
	
	@Override
	protected void onPause() {
		// Release the camera for the other apps while this screen is not in front.
		if (mQRCodeView != null)
			mQRCodeView.stopCamera();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// We have to make sure we don't use resources after the activity is gone.
		if (mQRCodeView != null){
			mQRCodeView.stopCamera();
			mQRCodeView = null;
		}
		super.onDestroy();
	}
	
	public static void startActivity(Activity fromActivity, String sectionId, GBPunchCard gbPunchCard)
	{
		// With a null section id or card nothing is launched and the caller gets no signal.
		if(sectionId != null && gbPunchCard != null)
		{
			Intent i = new Intent(fromActivity, LoyaltyQRCodeReaderActivity.class);
			i.putExtra(EXTRA_SECTION_ID, sectionId);
			i.putExtra(EXTRA_PUNCHARD_OBJ, gbPunchCard);
			// NEW_TASK is set so the launch also works when fromActivity starts it outside its own
			// task stack.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fromActivity.startActivity(i);
		}
	}
}
