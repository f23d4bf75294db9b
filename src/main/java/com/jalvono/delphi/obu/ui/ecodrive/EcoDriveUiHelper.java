/*
 * Holds static helpers that the eco-drive fragments share: they resolve theme attributes to colors
 * and drawables, map a goodness rating to a color, and format a distance in km or miles.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;
import com.jalvono.delphi.obu.domain.model.settings.MeasurementSystemType;
import com.jalvono.delphi.obu.util.MeasurementUtil;

public class EcoDriveUiHelper {

	/**
	 * The good rating maps to score_good and the bad rating to score_bad. Every other value,
	 * including null, maps to the neutral color.
	 */
	public static int getColorByGoodness( final Context context, final EcoDriveTypes.GoodnessTypes goodness ) {
		return ( goodness == EcoDriveTypes.GoodnessTypes.good ) ? EcoDriveUiHelper.getColorFromAttrId( context, R.attr.eco_drive_score_good ) : ( ( goodness == EcoDriveTypes.GoodnessTypes.bad ) ? EcoDriveUiHelper
				.getColorFromAttrId( context, R.attr.eco_drive_score_bad ) : EcoDriveUiHelper.getColorFromAttrId( context, R.attr.eco_drive_score_neutral ) );
	}

	/**
	 * Only IMPERIAL converts the distance to miles. Every other system prints the metric value in
	 * km. Both show one decimal.
	 */
	public static String getDistanceString( final Context context, final float distanceMetric, final MeasurementSystemType measurementSystemType ) {
		return ( measurementSystemType == MeasurementSystemType.IMPERIAL ) ? String.format( "%.1f %s", MeasurementUtil.convertKmToMi( distanceMetric ), context
				.getString( R.string.obu__unit_miles ) ) : String.format( "%.1f %s", distanceMetric, context.getString( R.string.obu__unit_km ) );
	}

	/**
	 * The color is read through tv.resourceId, so the attribute must point at a color resource. A
	 * literal color leaves resourceId at 0, and getColor then throws Resources.NotFoundException.
	 */
	public static int getColorFromAttrId( final Context context, final int attrID ) {
		final TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute( attrID, tv, true );

		return context.getResources().getColor( tv.resourceId );
	}

	public static Drawable getDrawableFromAttrId( final Context context, final int attrID ) {
		final TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute( attrID, tv, true );

		return context.getResources().getDrawable( tv.resourceId );
	}

}
