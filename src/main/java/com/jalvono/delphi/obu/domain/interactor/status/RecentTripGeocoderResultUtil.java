/*
 * Combines the per-point geocoder result bundles of one recent-trip request into a single status
 * code and user message.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;

import java.util.List;

public class RecentTripGeocoderResultUtil {

	public static String buildCallbackMsg(Context context, List<Bundle> resultBundleList) {
		String callbackMsg = "";
		
		for(Bundle resultBundle: resultBundleList) {
			if(RequestHelperUtil.getStatusCode(resultBundle)!=200) {
				
				// The general failure text is added once, before the first failure, and each
				// failed bundle then appends its own start or end text, e.g. both failing gives
				// prefix + " start text" + " end text"; all-200 input returns "".
				if(TextUtils.isEmpty(callbackMsg)) {
					callbackMsg += context.getString(R.string.obu__page_location_geocoderFailedAddress);
				}
				callbackMsg += getErrorMsgForLocationType(context, resultBundle);

			}
		}
		return callbackMsg;
	}
	
	
	private static String getErrorMsgForLocationType(Context context, Bundle resultBundle) {
		String callbackMsg = null;
		
		if(resultBundle.getString("locationType").equals("start")) {
			callbackMsg = " " + context.getString(R.string.obu__page_location_retrievingStartLocationFailed);
		}
		else if (resultBundle.getString("locationType").equals("end")) {
			callbackMsg = " " + context.getString(R.string.obu__page_location_retrievingEndLocationFailed);
		} 
		return callbackMsg;
	}
	

	public static int getFinalStatusCode(List<Bundle> resultBundleList) {
		int finalStatusCode = 200;
		
		for(Bundle resultBundle: resultBundleList) {
			// Any non-200 bundle makes the result 500; an empty list or an all-200 list stays 200.
			if(RequestHelperUtil.getStatusCode(resultBundle)!=200) {
				finalStatusCode = 500;
			}
		}
		return finalStatusCode;
	}

}
