/*
 * Lists trips with their date, time span, distance, score and per-category scores, or shows an
 * empty-state message instead. update switches which of the two widgets is visible and installs a
 * fresh EcoDriveTripAdapter on each call. The adapter's getView fills one row per trip, recycling
 * row views and rebuilding the category sub-rows every time.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTrip;
import com.jalvono.delphi.obu.util.DateFormatCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EcoDriveTripDetailsFragment extends EcoDriveFragment {

	/**
	 * This field is set by onCreateView, and update looks up its child views from it, so update
	 * must run after onCreateView.
	 */
	private View	view	= null;

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		view = inflater.inflate( R.layout.eco_drive_trip_details_fragment, container, false );
		return view;
	}

	public void update( final List<EcoDriveTrip> trips, final UserConfigurationManager userConfigurationManager ) {
		final ListView tripsList = (ListView)view.findViewById( R.id.eco_drive_trip_details_list );
		final TextView noTripPrompt = (TextView)view.findViewById( R.id.eco_drive_trip_details_empty );

		// An empty list hides the ListView and keeps whatever adapter it had before.
		if ( trips.size() > 0 ) {
			tripsList.setVisibility( View.VISIBLE );
			noTripPrompt.setVisibility( View.GONE );

			final EcoDriveTripAdapter adapter = new EcoDriveTripAdapter( EcoDriveFragment.parentActivity, R.layout.eco_drive_trip_details_trip, trips, userConfigurationManager );
			tripsList.setAdapter( adapter );
		} else {
			tripsList.setVisibility( View.GONE );
			noTripPrompt.setVisibility( View.VISIBLE );
		}
	}

	public class EcoDriveTripAdapter extends ArrayAdapter<EcoDriveTrip> {

		private Context								mContext				= null;
		private int										layoutResourceId;
		private List<EcoDriveTrip>			trips						= null;
		private UserConfigurationManager	userConfigurationManager;

		public EcoDriveTripAdapter( final Context mContext, final int layoutResourceId, final List<EcoDriveTrip> trips, final UserConfigurationManager userConfigurationManager ) {
			super( mContext, layoutResourceId, trips );
			this.userConfigurationManager = userConfigurationManager;
			this.layoutResourceId = layoutResourceId;
			this.mContext = mContext;
			this.trips = trips;
		}

		@Override
		public View getView( final int position, View convertView, final ViewGroup parent ) {

			final EcoDriveTrip trip = trips.get( position );
			final LayoutInflater infalInflater = EcoDriveFragment.parentActivity.getLayoutInflater();

			// A recycled row is reused as is, so every field below is rewritten for the current
			// trip.
			if ( convertView == null ) {
				convertView = infalInflater.inflate( R.layout.eco_drive_trip_details_trip, null );
			}

			// The time format uses the user's configured pattern, while the date uses a localized
			// medium format. Both are rebuilt for every row.
			final DateFormat timeFormat = new SimpleDateFormat( userConfigurationManager.getTimeFormat(), Locale.getDefault() );
			final DateFormat dateFormat = DateFormatCompat.getLocalizedMediumDateFormat( mContext );

			// This puts a 1-pixel outline in the theme's rectangle color on the score box's
			// background drawable.
			final LinearLayout scoreLayout = (LinearLayout)convertView.findViewById( R.id.eco_drive_trip_details_trip_score_layout );
			( (GradientDrawable)scoreLayout.getBackground() ).setStroke( 1, EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_rectangle_color ) );

			final TextView tripDateText = (TextView)convertView.findViewById( R.id.eco_drive_trip_details_trip_date );
			tripDateText.setText( dateFormat.format( trip.startTime ) );

			final TextView tripTimeDistanceText = (TextView)convertView.findViewById( R.id.eco_drive_trip_details_trip_time_distance );
			tripTimeDistanceText.setText( timeFormat.format( trip.startTime ) + " - " + timeFormat.format( trip.endTime ) + " - "
					+ EcoDriveUiHelper.getDistanceString( EcoDriveFragment.parentActivity, trip.distKm, userConfigurationManager.getMeasurementSystemType() ) );

			final TextView tripScoreText = (TextView)convertView.findViewById( R.id.eco_drive_trip_details_trip_score );
			tripScoreText.setTextColor( EcoDriveUiHelper.getColorByGoodness( EcoDriveFragment.parentActivity, trip.goodness ) );
			// "%.0f" rounds, so 87.5 shows as "88", unlike the summary screen's int cast.
			tripScoreText.setText( String.format( "%.0f", trip.score ) );

			final LinearLayout categoriesLayout = (LinearLayout)convertView.findViewById( R.id.eco_drive_trip_details_trip_categories_layout );
			// A recycled row still holds the previous trip's category views, so they are cleared
			// before the new ones are added.
			categoriesLayout.removeAllViews();

			LinearLayout categoryLayout;
			final List<EcoDriveCategory> categories = trip.sortCategoriesByTypeOrder();

			for ( int i = 0 ; i < categories.size() ; i++ ) {
				// Each category row is inflated without a parent and then appended, one per
				// category, in the order sortCategoriesByTypeOrder returns.
				categoryLayout = (LinearLayout)infalInflater.inflate( R.layout.eco_drive_trip_details_trip_category, null );

				final EcoDriveCategory curCategory = categories.get( i );

				final TextView textViewCategoryName = (TextView)categoryLayout.findViewById( R.id.eco_drive_trip_details_trip_category_name );
				textViewCategoryName.setText( curCategory.type.displayName );

				final TextView textViewCategoryScore = (TextView)categoryLayout.findViewById( R.id.eco_drive_trip_details_trip_category_score );
				textViewCategoryScore.setBackgroundColor( EcoDriveUiHelper.getColorByGoodness( EcoDriveFragment.parentActivity, curCategory.goodness ) );
				textViewCategoryScore.setText( String.format( "%.0f", curCategory.currentScore ) );

				// Remove the bottom margin on the last category
				if ( i == ( categories.size() - 1 ) ) {
					final LinearLayout.LayoutParams textViewCategoryNameLayoutParams = (LinearLayout.LayoutParams)textViewCategoryName.getLayoutParams();
					textViewCategoryNameLayoutParams.bottomMargin = 0;
					textViewCategoryName.setLayoutParams( textViewCategoryNameLayoutParams );

					final LinearLayout.LayoutParams textViewCategoryScoreLayoutParams = (LinearLayout.LayoutParams)textViewCategoryScore.getLayoutParams();
					textViewCategoryScoreLayoutParams.bottomMargin = 0;
					textViewCategoryScore.setLayoutParams( textViewCategoryScoreLayoutParams );
				}

				categoriesLayout.addView( categoryLayout );
			}

			return convertView;
		}
	}

}
