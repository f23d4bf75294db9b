/*
 * Gathers one vehicle's eco-driving results: overall score, goodness and trend, period dates, trip
 * totals, a score history, per-category scores and trips. The field initializers give a zeroed
 * record with unknown goodness, while init() resets it to a default good state. The sort methods
 * return sorted copies of categories using EcoDriveCategory's three orderings. The static
 * filterSortPastDays trims any score list to a recent window, newest first.
 */
package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.jalvono.delphi.obu.domain.model.BaseEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EcoDrive extends BaseEntity{
	
	public String vehicleId = null;
	public float score = 0;
	public EcoDriveTypes.GoodnessTypes goodness = EcoDriveTypes.GoodnessTypes.unknown;
	public EcoDriveTypes.TrendTypes trend = null;
	public Date startDate = new Date(0L);
	public Date endDate = new Date(0L);
	public Date lastModified = new Date(0L);
	public int tripCount = 0;
	public float distKm = 0;
	public float timeHrs = 0;
	public float scoreHistoryMean = 0;
	public List<EcoDriveScore> scoreHistory = new ArrayList<>(3);
	public List<EcoDriveCategory> categories = new ArrayList<>(3);
	public List<EcoDriveTrip> trips = new ArrayList<>(3);

	public EcoDrive(){
		super();
	}
	
	/**
	 * Unlike the field defaults, sets score and scoreHistoryMean to 100 and goodness to good, and
	 * replaces each list with a new empty one instead of clearing the old one.
	 */
	public void init() {
		vehicleId = null;
		score = 100;
		goodness = EcoDriveTypes.GoodnessTypes.good;
		trend = null;
		startDate = new Date(0L);
		endDate = new Date(0L);
		lastModified = new Date(0L);
		tripCount = 0;
		distKm = 0;
		timeHrs = 0;
		scoreHistoryMean = 100;
		scoreHistory = new ArrayList<>(3);
		categories = new ArrayList<>(3);
		trips = new ArrayList<>(3);
	}
	
	/**
	 * Each name is padded with three leading spaces and two trailing ones, in type order. For
	 * example, displayName "Speed" becomes "   Speed  ". Every category needs a non-null type.
	 */
	public String[] getCategoryDisplayNames(){
		String[] categoryDisplayNamesArray = null;

		List<EcoDriveCategory> categoriesSorted = sortCategoriesByTypeOrder();
		categoryDisplayNamesArray = new String[categoriesSorted.size()];
		for (int i=0;i<categoriesSorted.size();i++) {
			categoryDisplayNamesArray[i] = "   " + categoriesSorted.get(i).type.displayName + "  ";
		}

		return categoryDisplayNamesArray;
	}
	
	public List<EcoDriveCategory> sortCategoriesByTypeOrder() {
		// Sorts a copy, so the categories field keeps its order.
		List<EcoDriveCategory> categoriesSorted = new ArrayList<>(categories);
		Collections.sort(categoriesSorted, EcoDriveCategory.typeOrderComparator);
		return categoriesSorted;
	}

	public List<EcoDriveCategory> sortCategoriesByScore() {
		List<EcoDriveCategory> categoriesSorted = new ArrayList<>(categories);
		Collections.sort(categoriesSorted);
		return categoriesSorted;
	}

	public List<EcoDriveCategory> sortCategoriesByAllTimeScore() {
		List<EcoDriveCategory> categoriesSorted = new ArrayList<>(categories);
		Collections.sort(categoriesSorted, EcoDriveCategory.allTimeScoreComparator);
		return categoriesSorted;
	}
	
	/**
	 * Keeps only scores dated strictly after now minus the given days, then sorts them newest
	 * first through EcoDriveScore.compareTo. Every score needs a non-null date.
	 */
	public static List<EcoDriveScore> filterSortPastDays(List<EcoDriveScore> scoreHistoryToBeFiltered, int days) {
		List<EcoDriveScore> scoreHistoryFiltered = new ArrayList<>();

		// The day length is multiplied in double, not int. For days = 30 the result is
		// 2,592,000,000 ms, which is more than int's maximum of 2,147,483,647.
		long latestTimePoint = (long) (Calendar.getInstance().getTimeInMillis() - days*24.0*3600.0*1000.0);
		for (EcoDriveScore score:scoreHistoryToBeFiltered) {
			if (score.date.getTime() > latestTimePoint) {
				scoreHistoryFiltered.add(score);
			}
		}
		Collections.sort(scoreHistoryFiltered);

		return scoreHistoryFiltered;
	}

}
