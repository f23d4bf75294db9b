/*
 * Holds one eco-drive category score for a vehicle or trip: a code, current and all-time scores,
 * goodness and its EcoDriveCategoryType. It offers the three orderings used by the category sorts
 * in EcoDrive and EcoDriveTrip, all ascending: natural order by currentScore, and static
 * comparators by type order and by alltimeScore.
 */
package com.jalvono.delphi.obu.domain.model.ecodrive;

import com.jalvono.delphi.obu.domain.model.BaseEntity;

import java.util.Comparator;

public class EcoDriveCategory extends BaseEntity implements Comparable<EcoDriveCategory>{

	public String vehicleId = null;
	public String tripId = null;
	public String code = null;
	public float currentScore = 0;
	public EcoDriveTypes.GoodnessTypes goodness = null;
	public float alltimeScore = 0;
	public EcoDriveCategoryType type = null;

	public EcoDriveCategory() {
		super();
	}

	/**
	 * Assigns each argument directly, with no validation; a null type here later breaks
	 * typeOrderComparator.
	 */
	public EcoDriveCategory(String vehicleId, String tripId, String code, float currentScore, EcoDriveTypes.GoodnessTypes goodness, float alltimeScore,	EcoDriveCategoryType type) {
		this.vehicleId = vehicleId;
		this.tripId = tripId;
		this.code = code;
		this.currentScore = currentScore;
		this.goodness = goodness;
		this.alltimeScore = alltimeScore;
		this.type = type;
	}

	/**
	 * Orders by currentScore, lowest first. Equal scores compare as 0.
	 */
	@Override
	public int compareTo(EcoDriveCategory compareCategory) {
		float compareScore = compareCategory.currentScore;
		// Float.compare gives a total order, unlike <. It puts NaN after every other value and
		// -0.0 before 0.0, so sorting stays consistent.
		return Float.compare(this.currentScore, compareScore);
	}

	/**
	 * Orders by type.order, lowest first. Both categories need a non-null type, and equal orders
	 * compare as 0.
	 */
	public static Comparator<EcoDriveCategory> typeOrderComparator = new Comparator<EcoDriveCategory>() {

		public int compare(EcoDriveCategory standard_1, EcoDriveCategory standard_2) {
			// order is an int widened to float; the comparison stays exact for orders up to
			// 16,777,216 in magnitude.
			float order1 = standard_1.type.order;
			float order2 = standard_2.type.order;
			return Float.compare(order1, order2);
		}};

	/**
	 * Orders by alltimeScore, lowest first. Equal scores compare as 0.
	 */
	public static Comparator<EcoDriveCategory> allTimeScoreComparator = new Comparator<EcoDriveCategory>() {

		public int compare(EcoDriveCategory standard_1, EcoDriveCategory standard_2) {
			float score1 = standard_1.alltimeScore;
			float score2 = standard_2.alltimeScore;
			return Float.compare(score1, score2);
		}};

	}
