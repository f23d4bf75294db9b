/*
 * Backs the trip list with its own list of formatted trips, which grows through addItems and
 * empties through clear. BindableAdapter splits row creation into newView and data filling into
 * bindView. newView stores the row's text views in a ViewHolder tag, and bindView reads them back,
 * so bindView only works on views that newView made.
 */
package com.jalvono.delphi.obu.ui.trip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.trip.RecentTripFormatted;
import com.jalvono.delphi.obu.ui.BindableAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecentTripsAdapter extends BindableAdapter<RecentTripFormatted> {

    /**
     * Receives its contents only through addItems and clear; each of them notifies the list view
     * itself.
     */
    private List<RecentTripFormatted> items = new ArrayList<RecentTripFormatted>();

    public RecentTripsAdapter(Context context) {
        super(context);
    }

    public void addItems(List<RecentTripFormatted> items) {
        // Copies the given references in order after the existing ones; a null list throws
        // NullPointerException.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RecentTripFormatted getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they are not stable across clear or reordering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        final View view = inflater.inflate(R.layout.recent_trip_list_item, container, false);

        final ViewHolder holder = new ViewHolder();

        holder.startDate = (TextView) view.findViewById(R.id.recent_trip_startDate);
        holder.startTime = (TextView) view.findViewById(R.id.recent_trip_startTime);
        holder.endTime = (TextView) view.findViewById(R.id.recent_trip_endTime);
        holder.distance = (TextView) view.findViewById(R.id.recent_trip_distance);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(RecentTripFormatted item, int position, View view) {

        // The tag must be the ViewHolder set in newView; any other view would fail the cast.
        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.startDate.setText(item.getStartDate());
        holder.startTime.setText(item.getStartTime());
        holder.endTime.setText(item.getEndTime());
        holder.distance.setText(item.getDistance());
    }

    private static class ViewHolder {
        TextView startDate;
        TextView startTime;
        TextView endTime;
        TextView distance;
    }

}
