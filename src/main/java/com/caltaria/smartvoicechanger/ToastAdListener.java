package com.caltaria.smartvoicechanger;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad listener whose callbacks take no action, so ad events leave no trace.
 */
public class ToastAdListener extends AdListener {

	private Context mContext;

	public ToastAdListener(Context context){
		mContext = context;
	}

	@Override
	public void onAdLoaded() {

	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Each known failure code and any unknown code just breaks, so a failed load is silently
		// ignored.
		switch(errorCode){

		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			// Something happened internally; for instance, an invalid response was received from the ad server
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			// Invalid ad request, possibly an incorrect ad unit ID was given.
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			// The ad request was unsuccessful due to network connectivity.
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			// The ad request was successful, but no ad was returned due to lack of ad inventory
			break;
		default:
			break;
		}
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdLeftApplication() {
	}
}
