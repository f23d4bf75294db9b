/*
 * Renders an EcoDrive's category scores as a bar graph built from three overlaid series:
 * full-height background bars, each category's current score coloured by its goodness, and a thin
 * marker for the all-time average. onCreateView must run first, because it builds the graph with
 * the shared parentActivity, places it in the layout and finds the four legend images that update
 * recolours. Each update clears the previous series before adding new ones. When the EcoDrive has
 * no categories, update shows an empty, unlabelled graph instead.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.GraphViewStyle.GridStyle;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;

import java.util.List;

public class EcoDriveBreakdownFragment extends EcoDriveFragment {

    private View view;
    private GraphView categoriesGraph;

    private ImageView legendGood;
    private ImageView legendBad;
    private ImageView legendNeutral;
    private ImageView legendAveragePast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.eco_drive_breakdown_fragment, container, false);

        // parentActivity is the static field that EcoDriveFragment assigns in onAttach, and
        // Android attaches a fragment before it calls onCreateView.
        this.categoriesGraph = new EcoDriveBarGraphView(parentActivity, "");

        // These four images are recoloured on every non-empty update, so their drawables must be
        // GradientDrawable shapes or the casts there fail.
        legendGood = (ImageView) view.findViewById(R.id.eco_drive_breakdown_legend_good);
        legendBad = (ImageView) view.findViewById(R.id.eco_drive_breakdown_legend_bad);
        legendNeutral = (ImageView) view.findViewById(R.id.eco_drive_breakdown_legend_average);
        legendAveragePast = (ImageView) view.findViewById(R.id.eco_drive_breakdown_legend_average_past);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.eco_drive_breakdown_graph_layout);
        layout.addView(categoriesGraph);

        return view;
    }

    public void update(EcoDrive ecoDrive) {
        // Clearing first stops series from piling up across repeated updates, and it is what
        // leaves the graph bare in the empty branch.
        this.categoriesGraph.removeAllSeries();
        if (ecoDrive.categories.size() > 0) {
            // A bar's slot comes from its category type order minus one, not from its index in the
            // sorted list: order 1 gives slot 0 and order 3 gives slot 2. The third argument gives
            // that bar its goodness colour.
            List<EcoDriveCategory> categories = ecoDrive.sortCategoriesByScore();
            GraphViewData[] currScoreSeriesData = new GraphViewData[categories.size()];
            int i;
            for (i = 0; i < categories.size(); i++) {
                currScoreSeriesData[i] = new GraphViewData(categories.get(i).currentScore, (categories.get(i).type.order - 1), EcoDriveUiHelper.getColorByGoodness(parentActivity, categories.get(i).goodness));
            }
            GraphViewSeriesStyle currScoreSeriesStyle = new GraphViewSeriesStyle();
            currScoreSeriesStyle.color = EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_score_good);
            currScoreSeriesStyle.thickness = 60;
            // Only this series gets a value-dependent colour helper; the other two pass null, so
            // they draw in their plain series colour.
            currScoreSeriesStyle.setValueDependentColor(new EcoDriveBarGraphValueDependentColor());
            GraphViewSeries currScoreSeries = new GraphViewSeries("t1", currScoreSeriesStyle, currScoreSeriesData);

            // A fake set of data that we use to show position of alltime average score
            categories = ecoDrive.sortCategoriesByAllTimeScore();
            GraphViewData[] alltimeScoreSeriesData = new GraphViewData[categories.size()];
            for (i = 0; i < categories.size(); i++) {
                // The 0.61 offset moves the all-time marker into its category's slot, away from
                // the slot's start: a category of order 3 has its score bar at 2 and its marker at
                // 2.61.
                alltimeScoreSeriesData[i] = new GraphViewData(categories.get(i).alltimeScore, (categories.get(i).type.order - 1) + 0.61, null); // Offset the position
            }
            GraphViewSeriesStyle alltimeScoreSeriesStyle = new GraphViewSeriesStyle();
            alltimeScoreSeriesStyle.color = EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_score_avarage);
            alltimeScoreSeriesStyle.thickness = 19;
            alltimeScoreSeriesStyle.setValueDependentColor(null);
            GraphViewSeries allTimeScoreSeries = new GraphViewSeries("t2", alltimeScoreSeriesStyle, alltimeScoreSeriesData);

            // A fake set of data to create background bars/series
            GraphViewData[] backgroundData = new GraphViewData[categories.size()];
            for (i = 0; i < categories.size(); i++) {
                backgroundData[i] = new GraphViewData(100, i, null);
            }
            GraphViewSeriesStyle backgroundSeriesStyle = new GraphViewSeriesStyle();
            backgroundSeriesStyle.color = EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_score_background);
            // The background is the widest series at 80, against 60 for the score bar and 19 for
            // the all-time marker.
            backgroundSeriesStyle.thickness = 80;
            backgroundSeriesStyle.setValueDependentColor(null);
            GraphViewSeries backgroundSeries = new GraphViewSeries("t3", backgroundSeriesStyle, backgroundData);

            // Its important the add the background series first so that it is drawn first not last!!
            this.categoriesGraph.addSeries(backgroundSeries);
            this.categoriesGraph.addSeries(currScoreSeries);
            this.categoriesGraph.addSeries(allTimeScoreSeries);

            // Customise the graph style
            GraphViewStyle graphStyle = new GraphViewStyle();
            graphStyle.setVerticalLabelsAlign(Paint.Align.RIGHT);
            graphStyle.setVerticalLabelsColor(EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_text_primary));
            graphStyle.setTextSize(13);
            graphStyle.setGridStyle(GridStyle.NONE);

            this.categoriesGraph.setDisableTouch(true);
            this.categoriesGraph.setGraphViewStyle(graphStyle);
            // Row labels come from the EcoDrive's display names, not from either sorted list built
            // above.
            this.categoriesGraph.setVerticalLabels(ecoDrive.getCategoryDisplayNames());

            // Swatches take the same theme attributes as the series: the average-past swatch uses
            // the marker's attribute, and the good swatch uses the current series' base colour.
            GradientDrawable dr = (GradientDrawable) legendGood.getDrawable();
            dr.setColor(EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_score_good));

            dr = (GradientDrawable) legendBad.getDrawable();
            dr.setColor(EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_score_bad));

            dr = (GradientDrawable) legendNeutral.getDrawable();
            dr.setColor(EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_score_neutral));

            dr = (GradientDrawable) legendAveragePast.getDrawable();
            dr.setColor(EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_score_avarage));
        } else {
            // Customise the graph style
            GraphViewStyle graphStyle = new GraphViewStyle();
            // getWidth is 0 until the graph has been laid out, which gives a label width of 0; a
            // graph 600 pixels wide gives 198.
            int width = (int) (0.33 * categoriesGraph.getWidth());
            graphStyle.setVerticalLabelsWidth(width);
            graphStyle.setVerticalLabelsAlign(Paint.Align.RIGHT);
            graphStyle.setVerticalLabelsColor(EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_text_primary));
            graphStyle.setTextSize(13);
            graphStyle.setGridStyle(GridStyle.NONE);

            this.categoriesGraph.setDisableTouch(true);
            this.categoriesGraph.setGraphViewStyle(graphStyle);
            // With an empty label array the graph has no category rows, and this branch leaves the
            // legend colours as they were.
            this.categoriesGraph.setVerticalLabels(new String[] {});
        }
    }
}
