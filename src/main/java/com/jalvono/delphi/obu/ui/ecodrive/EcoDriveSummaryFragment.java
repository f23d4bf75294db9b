/*
 * Shows the eco-drive totals as text: trip count, distance, hours and the overall score, plus a
 * trend arrow. onCreateView caches the widgets, and update, which must come after it, fills them
 * from an EcoDrive and the user's measurement setting.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTypes;

public class EcoDriveSummaryFragment extends EcoDriveFragment {

	/**
	 * These fields stay null until onCreateView runs, so calling update earlier would fail.
	 */
	private TextView	tripsText	= null;
	private TextView	distanceText	= null;
	private TextView	hoursText	= null;
	private TextView	score			= null;
	private ImageView	trend			= null;

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.eco_drive_summary_fragment, container, false );

		tripsText = (TextView)view.findViewById( R.id.eco_drive_summary_trips_text );
		distanceText = (TextView)view.findViewById( R.id.eco_drive_summary_distance_text );
		hoursText = (TextView)view.findViewById( R.id.eco_drive_summary_hours_text );
		score = (TextView)view.findViewById( R.id.eco_drive_summary_score );
		trend = (ImageView)view.findViewById( R.id.eco_drive_summary_trend );

		return view;
	}

	public void update( final EcoDrive ecoDrive, final UserConfigurationManager userConfigurationManager ) {

		tripsText.setText( String.format( "%d ", ecoDrive.tripCount ) + EcoDriveFragment.parentActivity.getString( R.string.obu__page_ecoDrive_trips ) );
		distanceText.setText( EcoDriveUiHelper.getDistanceString( EcoDriveFragment.parentActivity, ecoDrive.distKm, userConfigurationManager.getMeasurementSystemType() ) );
		// The hours are formatted to one decimal, with the separator taken from the default
		// locale.
		hoursText.setText( String.format( "%.1f ", ecoDrive.timeHrs) + EcoDriveFragment.parentActivity.getString( R.string.obu__page_ecoDrive_hours ) );

		// The int cast truncates the score, so 87.9 shows as "87".
		score.setText( String.valueOf( (int)ecoDrive.score ) );

		// Any trend other than up or down clears the image, so an arrow from an earlier update
		// does not linger.
		if ( ecoDrive.trend == EcoDriveTypes.TrendTypes.up ) {
			trend.setImageDrawable( EcoDriveUiHelper.getDrawableFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_arrow_up_img ) );
		} else if ( ecoDrive.trend == EcoDriveTypes.TrendTypes.down ) {
			trend.setImageDrawable( EcoDriveUiHelper.getDrawableFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_arrow_down_img ) );
		} else {
			trend.setImageDrawable( null );
		}

		// This uses the same good/bad/neutral mapping as EcoDriveUiHelper.getColorByGoodness.
		if ( ecoDrive.goodness == EcoDriveTypes.GoodnessTypes.good ) {
			score.setTextColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_good ) );
		} else if ( ecoDrive.goodness == EcoDriveTypes.GoodnessTypes.bad ) {
			score.setTextColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_bad ) );
		} else {
			score.setTextColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_neutral ) );
		}
	}

}
