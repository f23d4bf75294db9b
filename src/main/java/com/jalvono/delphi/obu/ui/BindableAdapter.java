package com.jalvono.delphi.obu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that separates creating a row view from filling it: a view is made by newView only when
 * there is none to recycle, and bindView fills it for every position. Drop-down rows use the same
 * pair unless newDropDownView and bindDropDownView are overridden.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;

    public BindableAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public final View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newView(inflater, position, container);
        }
        bindView(getItem(position), position, view);
        return view;
    }

    /**
     * Creates a new row view. It is filled afterwards by bindView.
     */
    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    /**
     * Fills a new or recycled row view with the item's data.
     */
    public abstract void bindView(T item, int position, View view);

    @Override
    public final View getDropDownView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newDropDownView(inflater, position, container);
        }
        bindDropDownView(getItem(position), position, view);
        return view;
    }

    public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        return newView(inflater, position, container);
    }

    public void bindDropDownView(T item, int position, View view) {
        bindView(item, position, view);
    }
}
