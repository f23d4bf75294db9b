/*
 * Converts the snapshot's raw trouble codes into display objects one for one, keeping list order.
 * Before each object is built, the title is replaced by the code when the title is null, and the
 * raw timestamp is wrapped as epoch milliseconds in a Date. An empty input gives an empty list,
 * and a null list fails at the loop.
 */
package com.jalvono.delphi.obu.domain.model.status;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleHealthMapper {

	public static List<VehicleHealthFormatted> getFormattedHealth(Context context, String optimalTimeFormat, List<DiagnosticTroubleCode> currentList) {

		String dashboardFormattedString;
		List<VehicleHealthFormatted> returnList = new ArrayList<>();

		for (DiagnosticTroubleCode original : currentList) {

			// After this fallback the title passed on is null only when the code is null too.
			if(original.title != null) {
				dashboardFormattedString = original.title;
			} else {
				dashboardFormattedString = original.code;
			}

			// Date formatting and code clean-up happen inside this constructor, so every item in
			// the list is fully formatted.
			VehicleHealthFormatted item = new VehicleHealthFormatted(
													context,
													optimalTimeFormat,
													original.cleared,
													original.code,
													original.description,
													original.dtcId,
													new Date(original.timestamp),
													dashboardFormattedString,
													original.viewed,
													original.meaning,
													original.customerAction);
			returnList.add(item);
		}

		return returnList;
	}

}
