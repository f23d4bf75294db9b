/*
 * Records one trip's eco-drive results: start and end times, distance, score, goodness and
 * per-category scores. Its natural order sorts trips newest first. sortCategoriesByTypeOrder
 * returns a copy of the categories ordered the same way as EcoDrive's.
 */
package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.jalvono.delphi.obu.domain.model.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EcoDriveTrip extends BaseEntity	implements Comparable<EcoDriveTrip> {

	public String vehicleId = null;
	public String tripId = null;
	public Date startTime = null;
	public Date endTime = null;
	public float distKm = 0;
	/**
	 * score and goodness have no initializer, so they default to 0 and null.
	 */
	public float score;
	public EcoDriveTypes.GoodnessTypes goodness;
	public List<EcoDriveCategory> categories = new ArrayList<>(3);

	public EcoDriveTrip() {
		super();
	}

	/**
	 * Sorts the latest startTime first. Equal start times compare as 0.
	 * Both startTimes must be non-null.
	 */
	@Override
	public int compareTo(EcoDriveTrip compareTrip) {
		Date compareStartTime = compareTrip.startTime;
		return compareStartTime.compareTo(this.startTime);		
    }	
	
	public List<EcoDriveCategory> sortCategoriesByTypeOrder() {
		// Sorts a copy, leaving categories as it is; each category needs a non-null type.
		List<EcoDriveCategory> categoriesSorted = new ArrayList<>(categories);
		Collections.sort(categoriesSorted, EcoDriveCategory.typeOrderComparator);
		return categoriesSorted;
	}
}
