/*
 * Mutable holder for a vehicle id, a trip id and the trip's start and end points, each point with
 * a location type. RecentTripGeoPointsParcelable wraps it so it can travel as a Parcel.
 */
package com.jalvono.delphi.obu.domain.model.status;

public class RecentTripGeoPoints {

    public String vehicleId;
    public String ignitionCycleId;
    public RecentTripGeoPoint startGeoPoint;
    public RecentTripGeoPoint endGeoPoint;

    public RecentTripGeoPoints() {}

    public RecentTripGeoPoints(String vehicleId, String ignitionCycleId) {
        this.vehicleId = vehicleId;
        this.ignitionCycleId = ignitionCycleId;
    }

    public static class RecentTripGeoPoint  {
        /**
         * Boxed so a missing coordinate can be null; the parcel writer turns null into 0.0.
         */
        public Double latitude;
        public Double longitude;
        public String locationType;

        public RecentTripGeoPoint() {
        }
        public RecentTripGeoPoint(Double latitude, Double longitude, String locationType) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.locationType = locationType;
        }
    }
}
