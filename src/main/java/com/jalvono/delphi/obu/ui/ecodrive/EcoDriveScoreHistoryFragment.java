/*
 * Draws a score-over-time chart in a library graph view. onCreateView builds the view, the legend
 * swatches and the day labels, and each update call restyles the graph, replaces its series and
 * sets the Y range. The X axis is each score's age in milliseconds, so 0 is the moment of the
 * update, and the labels span 0 to 90 days. A solid line plots the scores and a dashed flat line
 * plots the stored mean. calculateMaxY and calculateMinY choose bounds on multiples of 10, and
 * buildVerticalLabels turns those bounds into one label per 10 points.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveScore;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import roboguice.util.Ln;

public class EcoDriveScoreHistoryFragment extends EcoDriveFragment {

	/**
	 * These are the Y labels used when there is no score history: eleven steps of 10 from 100 down
	 * to 0, top first like the labels from buildVerticalLabels.
	 */
	private static final String[]					DEFAULT_VERTICAL_LABELS	= { "100", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0" };
	private EcoDriveScoreHistoryGraphView			scoreHistoryGraph		= null;
	private String[]								horizontalLabels		= null;

	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.eco_drive_score_hisotry_fragment, container, false );

		// These are built at view creation because the day word comes from a string resource of
		// the parent activity. The four labels mark 0, 30, 60 and 90 days, which match the four
		// points of the mean line.
		horizontalLabels = new String[] {
				"0 " + EcoDriveFragment.parentActivity.getString( R.string.obu__page_ecoDrive_days ),
				"30 " + EcoDriveFragment.parentActivity.getString( R.string.obu__page_ecoDrive_days ),
				"60 " + EcoDriveFragment.parentActivity.getString( R.string.obu__page_ecoDrive_days ),
				"90 " + EcoDriveFragment.parentActivity.getString( R.string.obu__page_ecoDrive_days )
				};

		// update dereferences this field, so update must not run before onCreateView.
		scoreHistoryGraph = new EcoDriveScoreHistoryGraphView( EcoDriveFragment.parentActivity, "" );

		// The swatches are tinted from the same theme attributes as the score and mean series, so
		// the legend matches the lines.
		final ImageView legendScore = (ImageView)view.findViewById( R.id.eco_drive_history_legend_score );
		final ImageView legendAverageScore = (ImageView)view.findViewById( R.id.eco_drive_history_legend_average_score );
		( (GradientDrawable)legendScore.getDrawable() ).setColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_history_score_line ) );
		( (GradientDrawable)legendAverageScore.getDrawable() ).setColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_history_average_score_line ) );

		final LinearLayout layout = (LinearLayout)view.findViewById( R.id.eco_drive_history_graph_layout );
		layout.addView( scoreHistoryGraph );

		return view;
	}

	public void update( final EcoDrive ecoDrive ) {

		final GraphViewStyle graphStyle = new GraphViewStyle();

		// The label width is 40% of the graph's width at the moment of this call, so it depends on
		// how far layout has progressed by then.
		graphStyle.setVerticalLabelsWidth( (int)( scoreHistoryGraph.getWidth() * 0.4 ) );
		graphStyle.setVerticalLabelsAlign( Paint.Align.CENTER );
		graphStyle.setTextSize( 13 );

		graphStyle.setGridColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_section_header_color_normal ) );
		graphStyle.setVerticalLabelsColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_text_primary ) );
		graphStyle.setHorizontalLabelsColor( EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_text_primary ) );

		scoreHistoryGraph.setDisableTouch( true );
		scoreHistoryGraph.setGraphViewStyle( graphStyle );
		scoreHistoryGraph.setHorizontalLabels( horizontalLabels );
		scoreHistoryGraph.setDrawDataPoints( true );
		// Each update starts from an empty graph, so repeated calls do not stack old series under
		// the new ones.
		scoreHistoryGraph.removeAllSeries();

		if ( ecoDrive.scoreHistory.size() > 0 ) {

			// Only the raw list's size is checked. The plotted list is whatever filterSortPastDays
			// returns for 90, and it can be empty even when the raw list is not.
			final List<EcoDriveScore> scoreHistory = EcoDrive.filterSortPastDays( ecoDrive.scoreHistory, 90 );

			Ln.d( "EcoDrive SCORE HISTORY:" );
			for ( final EcoDriveScore history : scoreHistory ) {
				Ln.d( "    %s", history );
			}

			final GraphViewSeries.GraphViewSeriesStyle historySeriesStyle = new GraphViewSeries.GraphViewSeriesStyle();
			final GraphView.GraphViewData[] historyData = new GraphView.GraphViewData[scoreHistory.size()];

			for ( int i = 0 ; i < scoreHistory.size() ; i++ ) {
				// X is the score's age, which is the current time minus the score's date. For
				// example, a score from 2 days ago gets 172,800,000 ms.
				historyData[i] = new GraphView.GraphViewData( Calendar.getInstance().getTimeInMillis() - scoreHistory.get( i ).date.getTime(), scoreHistory.get( i ).score, null );
			}

			historySeriesStyle.color = EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_history_score_line );
			historySeriesStyle.thickness = 3;
			historySeriesStyle.drawDataPoints = true;

			final GraphViewSeries historySeries = new GraphViewSeries( "history", historySeriesStyle, historyData );

			GraphView.GraphViewData[] historyMeanData;

			if ( scoreHistory.size() == 0 ) {
				historyMeanData = new GraphView.GraphViewData[0];
			} else {
				historyMeanData = new GraphView.GraphViewData[4];

				for ( int i = 0 ; i < 4 ; i++ ) {
					// Four points at i × 2,592,000,000 ms (0, 30, 60 and 90 days), all at the
					// stored mean, draw a flat line across the whole labelled span.
					historyMeanData[i] = new GraphView.GraphViewData( i * 30.0 * 24.0 * 3600.0 * 1000.0, ecoDrive.scoreHistoryMean, null );
				}
			}

			final GraphViewSeries.GraphViewSeriesStyle historyMeanSeriesStyle = new GraphViewSeries.GraphViewSeriesStyle();

			historyMeanSeriesStyle.color = EcoDriveUiHelper.getColorFromAttrId( EcoDriveFragment.parentActivity, R.attr.eco_drive_score_history_average_score_line );
			historyMeanSeriesStyle.thickness = 3;
			historyMeanSeriesStyle.drawDataPoints = false;
			historyMeanSeriesStyle.setDashPathEffect( new DashPathEffect( new float[] { 10, 5 }, 0 ) );

			final GraphViewSeries historyMeanSeries = new GraphViewSeries( "historyMean", historyMeanSeriesStyle, historyMeanData );

			scoreHistoryGraph.addSeries( historySeries );
			scoreHistoryGraph.addSeries( historyMeanSeries );

			final float maxY = calculateMaxY( scoreHistory );
			final float minY = calculateMinY( scoreHistory );

			scoreHistoryGraph.setManualYAxisBounds( maxY, minY );

			scoreHistoryGraph.setVerticalLabels( buildVerticalLabels( maxY, minY ) );
		} else {
			scoreHistoryGraph.setVerticalLabels( EcoDriveScoreHistoryFragment.DEFAULT_VERTICAL_LABELS );
		}

		scoreHistoryGraph.invalidate();
	}

	/**
	 * The upper bound is the highest score plus headroom, cut down to a multiple of 10. For
	 * example, 78 has remainder 8 and is under 90, so 98 becomes 90. A score of 83 gives 93, which
	 * becomes 90. A score of 95 gives 105, which becomes 100, and 100 gives 110.
	 */
	private float calculateMaxY( final List<EcoDriveScore> scoreHistory ) {

		float result;

		if ( scoreHistory.size() == 0 ) {
			result = 100.0f;
		} else {

			float maxY = 0.0f;

			for ( final EcoDriveScore score : scoreHistory ) {
				if ( score.score > maxY ) {
					maxY = score.score;
				}
			}

			// Without the extra 10, a top score of 87 would give 97, which becomes 90, only 3
			// above the score. With it, 87 gives 107, which becomes 100. Any score from 90 up to
			// 99.x gets +10, which becomes 100.
			if ( ( maxY % 10 ) >= 7.0f && maxY < 90.0f ) {
				maxY = maxY + 20.0f;
			} else {
				maxY = maxY + 10.0f;
			}

			// movePointLeft(1) followed by toBigInteger drops the fraction toward zero, and
			// movePointRight(1) scales back. Together they truncate to a multiple of 10, for
			// example 98 becomes 9.8, then 9, then 90.
			final BigDecimal bd = new BigDecimal( maxY );
			final BigInteger ceiling = bd.movePointLeft( 1 ).toBigInteger();

			result = new BigDecimal( ceiling ).movePointRight( 1 ).floatValue();
		}

		return result;
	}

	/**
	 * The lower bound is the lowest score, first lowered by 10 when its remainder is 3 or less and
	 * it is over 10, then cut down to a multiple of 10. For example, 52 becomes 42, which becomes
	 * 40. A score of 57 becomes 50, 12 becomes 2 and then 0, and 8 becomes 0.
	 */
	private float calculateMinY( final List<EcoDriveScore> scoreHistory ) {

		float result;

		if ( scoreHistory.size() == 0 ) {
			result = 0.0f;
		} else {

			float minY = 100.0f;

			for ( final EcoDriveScore score : scoreHistory ) {
				if ( score.score < minY ) {
					minY = score.score;
				}
			}

			if ( ( minY % 10 ) <= 3.0f && minY > 10.0f ) {
				minY = minY - 10.0f;
			}

			final BigDecimal bd = new BigDecimal( minY );
			final BigInteger ceiling = bd.movePointLeft( 1 ).toBigInteger();

			result = new BigDecimal( ceiling ).movePointRight( 1 ).floatValue();
		}

		return result;
	}

	private String[] buildVerticalLabels( final float maxY, final float minY ) {

		// This counts labels from maxY down to minY inclusive. For example, 90 and 40 give 50 / 10
		// + 1 = 6 labels, running 90, 80, 70, 60, 50, 40.
		final int labelCount = (int)( ( maxY - minY ) / 10 ) + 1;
		final String[] labels = new String[labelCount];

		for ( int i = 0 ; i < labelCount ; i++ ) {
			labels[i] = Integer.toString( (int)maxY - ( i * 10 ) );
		}

		Ln.d( "maxY = %s, minY = %s, vertical labels = %s", maxY, minY, Arrays.toString( labels ) );

		return labels;
	}

}
