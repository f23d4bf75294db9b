/*
 * Writes a vehicle's eco-drive data into five content tables. save flattens the EcoDrive model
 * into a summary row, category rows, score-history rows, trip rows and per-trip category rows. It
 * registers these as inserts, after an optional delete of the vehicle's summary rows, and applies
 * them together against the DelphiObuProvider authority. saveEcoDriveScore touches only the
 * summary table, updating the score fields in place or inserting them when the vehicle has no row
 * yet. All dates are stored as epoch milliseconds and enums by their name().
 */
package com.jalvono.delphi.obu.data.db.ecodrive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategory;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveScore;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveTrip;

import java.util.ArrayList;
import java.util.List;

/**
 * class to write to the EcoDrive tables
 *
 */
public class EcoDriveDbWriterImpl extends AbstractDBWriter implements EcoDriveDbWriter {

	private static final Uri CONTENT_URI = DelphiObuContent.EcoDriveContent.CONTENT_URI;
	@SuppressWarnings("unused")
	private ContentResolver resolver;

	@Inject
	public EcoDriveDbWriterImpl(ContentResolver resolver) {
		super(resolver);
		this.resolver = resolver;
	}

	@Override
	public void save(String vehicleId, EcoDrive data, boolean userInitiated) {

		// The delete uses only the summary URI with a vehicleId filter; category, history, trip
		// and trip-category rows are not deleted here.
		if(userInitiated) {
			newDeleteOperation(CONTENT_URI, "vehicleId = ? ", new String[]{String.valueOf(vehicleId)});
		}

		// Inserts are registered parent first: the summary, then categories, history and trips,
		// and last the trip categories, which are drawn from the same trips list.
		newInsertOperation(DelphiObuContent.EcoDriveContent.CONTENT_URI, convertToContentValues(vehicleId, data));
		newInsertOperations(DelphiObuContent.EcoDriveCategoryContent.CONTENT_URI, convertCategoriesToContentValuesArray(vehicleId, data.categories));
		newInsertOperations(DelphiObuContent.EcoDriveScoreHistoryContent.CONTENT_URI, convertScoreHistoryToContentValuesArray(vehicleId, data.scoreHistory));
		newInsertOperations(DelphiObuContent.EcoDriveTripContent.CONTENT_URI, convertTripsToContentValuesArray(vehicleId, data.trips));
		newInsertOperations(DelphiObuContent.EcoDriveTripCategoryContent.CONTENT_URI, convertTripCategoriesToContentValuesArray(vehicleId, data.trips));

		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");

	}
	
	@Override
	public void saveEcoDriveScore(String vehicleId, EcoDrive data) {
		// update returns the number of rows matched by vehicleId; on 0, for example for a vehicle
		// never saved before, the same four columns are inserted as a new row from a freshly built
		// map.
		int update = update(CONTENT_URI, convertEcoScoreToContentValues(vehicleId, data), "vehicleId = ?", new String[]{vehicleId});
		if(update == 0){
			insert(CONTENT_URI,convertEcoScoreToContentValues(vehicleId, data));
		}
	}

	/**
	 * Each category becomes one row tagged with vehicleId; idx fills the array, which is sized
	 * exactly to the list, in iteration order.
	 */
	private ContentValues[] convertCategoriesToContentValuesArray(String vehicleId, List<EcoDriveCategory> categories) {
		int idx = 0;
		ContentValues[] categoryContentValuesArray = new ContentValues[categories.size()];
		for(EcoDriveCategory category : categories) {
			ContentValues cv = new ContentValues();
			cv.put("vehicleId", vehicleId);
			cv.put("code", category.code);
			cv.put("goodness", category.goodness.name());
			cv.put("alltimeScore", category.alltimeScore);
			cv.put("currentScore", category.currentScore);
			
			categoryContentValuesArray[idx++] = cv;
		}
		return categoryContentValuesArray;
	}

	/**
	 * Flattens categories across all trips into one list keyed by tripId rather than vehicleId;
	 * for example, two trips with three and two categories give five rows.
	 */
	private ContentValues[] convertTripCategoriesToContentValuesArray(String vehicleId, List<EcoDriveTrip> trips) {

		List<ContentValues> categoryContentValuesList = new ArrayList<ContentValues>(3);

		for(EcoDriveTrip trip : trips) {
			for(EcoDriveCategory category : trip.categories) {
				ContentValues cv = new ContentValues();
				cv.put("tripId", trip.tripId);
				cv.put("code", category.code);
				cv.put("goodness", category.goodness.name());
				cv.put("currentScore", category.currentScore);

				categoryContentValuesList.add(cv);
			}
		}

		ContentValues[] categoryContentValuesArray = new ContentValues[categoryContentValuesList.size()];
		categoryContentValuesList.toArray(categoryContentValuesArray);
		return categoryContentValuesArray;
	}

	/**
	 * Produces one row per history entry, holding its score and date, in list order.
	 */
	private ContentValues[] convertScoreHistoryToContentValuesArray(String vehicleId, List<EcoDriveScore> scoreHistory) {
		int idx = 0;
		ContentValues[] scoreHistoryContentValuesArray = new ContentValues[scoreHistory.size()];
		for(EcoDriveScore ecoDriveScore : scoreHistory) {
			ContentValues cv = new ContentValues();
			cv.put("vehicleId", vehicleId);
			cv.put("score", ecoDriveScore.score);
			cv.put("date", ecoDriveScore.date.getTime());

			scoreHistoryContentValuesArray[idx++] = cv;
		}
		return scoreHistoryContentValuesArray;
	}

	private ContentValues[] convertTripsToContentValuesArray(String vehicleId,
			List<EcoDriveTrip> trips) {

		int idx = 0;
		ContentValues[] tripsContentValuesArray = new ContentValues[trips.size()];
		for(EcoDriveTrip trip : trips) {
			ContentValues cv = new ContentValues();
			cv.put("vehicleId", vehicleId);
			cv.put("tripId", trip.tripId);
			cv.put("disKm", trip.distKm);
			cv.put("startDate", trip.startTime.getTime());
			cv.put("endDate", trip.endTime.getTime());
			cv.put("score", trip.score);
			cv.put("goodness", trip.goodness.name());

			tripsContentValuesArray[idx++] = cv;
		}
		return tripsContentValuesArray;
	}

	/**
	 * Builds the full summary row used by save, covering eleven columns including trend, period
	 * dates, lastModified and aggregate figures.
	 */
	protected ContentValues convertToContentValues(String vehicleId, EcoDrive data) {

		ContentValues cv = new ContentValues();
		cv.put("vehicleId", vehicleId);
		cv.put("score", data.score);
		cv.put("trend", data.trend.name());
		cv.put("distKm", data.distKm);
		cv.put("startDate", data.startDate.getTime());
		cv.put("endDate", data.endDate.getTime());
		cv.put("lastModified", data.lastModified.getTime());
		cv.put("goodness", data.goodness.name());
		cv.put("timeHrs", data.timeHrs);
		cv.put("tripCount", data.tripCount);
		cv.put("scoreHistoryMean", data.scoreHistoryMean);

		return cv;
	}
	
	/**
	 * Holds only a subset of the summary row (vehicleId, score, trend and goodness), so an update
	 * from saveEcoDriveScore leaves the distance, dates and counts of an existing row as they
	 * were.
	 */
	protected ContentValues convertEcoScoreToContentValues(String vehicleId, EcoDrive data) {

		ContentValues cv = new ContentValues();
		cv.put("vehicleId", vehicleId);
		cv.put("score", data.score);
		cv.put("trend", data.trend.name());
		cv.put("goodness", data.goodness.name());
		
		return cv;
	}
}
