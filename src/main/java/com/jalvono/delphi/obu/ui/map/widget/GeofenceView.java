/*
 * Abstract base for editable geofence shapes: it keeps the editable-mode flag, has subclasses
 * snapshot their shape on entering the mode and roll back to it on cancel, and saves the flag with
 * the view state.
 */
package com.jalvono.delphi.obu.ui.map.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public abstract class GeofenceView extends View {

	private boolean inEditableMode;

	public GeofenceView(Context context) {
		super(context);
	}

	public GeofenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeofenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isInEditableMode() {
		return inEditableMode;
	}

	/**
	 * The snapshot is taken only on the change from false to true, so calling start twice keeps
	 * the first snapshot.
	 */
	public void startEditableMode() {
		if (!inEditableMode) {
			inEditableMode = true;
			saveBeforeEditState();
		}

		invalidate();
	}

	public void stopEditableMode() {
		inEditableMode = false;
		invalidate();
	}

	/**
	 * Restores the snapshot but leaves inEditableMode unchanged; requestLayout makes subclasses
	 * that place handles in onLayout move them to the restored shape.
	 */
	public void cancelEditableMode() {
		restoreBeforeEditState();
		requestLayout();
		invalidate();
	}

	public abstract void saveBeforeEditState();

	public abstract void restoreBeforeEditState();

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle state = new Bundle();
		state.putBoolean("geofence_view_editable", inEditableMode);
		state.putParcelable("geofence_view_superState", super.onSaveInstanceState());

		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (Bundle.class.isInstance(state)) {
			final Bundle args = (Bundle)state;
			inEditableMode = args.getBoolean("geofence_view_editable");

			super.onRestoreInstanceState(args.getParcelable("geofence_view_superState"));
		}

		super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
	}

}
