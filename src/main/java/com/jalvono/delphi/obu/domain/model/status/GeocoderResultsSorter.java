/*
 * Orders a fixed set of geocoding results by distance from a given origin, nearest first, without
 * changing the set it was created with. The sort works on a clone of that set and keeps taking out
 * the nearest remaining entry. This is a selection sort whose cost grows with the square of the
 * number of results.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;

import java.util.ArrayList;
import java.util.List;

public class GeocoderResultsSorter {

    private GeocoderResults results;

    @Inject
    GeocoderResultsSorter(@Assisted("geocoderResults") GeocoderResults results) {
        this.results = results;
    }

    public GeocoderResults sortResultsByDistanceFromOriginAscendingly(LatLon origin) {

      List<GeocoderResult> sortedResults = new ArrayList<GeocoderResult>(results.size());
      List<GeocoderResult> duplicateResultList = cloneGeocoderResults().geocoderResultList;
      // Runs once per result: for distances 5, 2 and 8 it picks 2, then 5, then 8.
      for(int i=0; i < results.size(); i++) {
        GeocoderResult closestResult = getClosestLocation(origin, duplicateResultList);
        sortedResults.add(closestResult);
        duplicateResultList.remove(closestResult);
      }
      return new GeocoderResults(sortedResults);
    }

    private GeocoderResults cloneGeocoderResults() {
      GeocoderResults clonedResults = null;
      try {
        clonedResults = (GeocoderResults) results.clone();
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
      return clonedResults;
    }

    private GeocoderResult getClosestLocation(LatLon origin, List<GeocoderResult> duplicateResultList) {
        GeocoderResult closestResult = null;
        double closestDist = Integer.MAX_VALUE;
        for(GeocoderResult result : duplicateResultList) {
          double distance = MapUtil.distanceBetweenCoordinates(origin.latitude, origin.longitude, result.location.latitude, result.location.longitude);
          // Because the test is <=, the last entry in the list wins among equally distant entries.
          if(distance <= closestDist) {
            closestDist = distance;
            closestResult = result;
          }
        }
        return closestResult;
    }
}
