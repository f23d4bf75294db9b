/*
 * Groups the enums for an eco-drive result's goodness and its trend.
 */
package com.jalvono.delphi.obu.domain.model.ecodrive;

public class EcoDriveTypes {

	public enum GoodnessTypes {
		unknown,
		good,
		bad,
		neutral
	}
	
	public enum TrendTypes {
		unknown,
		up,
		down,
		neutral
	}
}
