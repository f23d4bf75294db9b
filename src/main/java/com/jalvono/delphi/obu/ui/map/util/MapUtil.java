/*
 * Static helpers for map geometry and display. They cover distance between coordinates, a simple
 * centroid, and mapping a heading to one of 16 compass-point strings. They also convert between
 * metres, dp and zoom levels where the world is 256·2^zoom units wide, build a localized message
 * counting vehicles without a location, and swap between the app's LatLon and the Maps LatLng
 * type.
 */
package com.jalvono.delphi.obu.ui.map.util;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.util.DensityUtil;

import java.util.List;

public class MapUtil {

  // Computes the distance (in m) between two Lat/Lon coordinates
  public static double distanceBetweenCoordinates(double latOne, double lonOne, double latTwo,
                                                  double lonTwo) {
    float[] returnValue = new float[1];
    // Only the first slot is filled with the distance; a longer array would also receive bearings.
    // The float result is widened to double.
    Location.distanceBetween(latOne, lonOne, latTwo, lonTwo, returnValue);
    return returnValue[0];
  }

  // Given a set of coordinates, compute and return a coordinate that represents the centroid.
  public static LatLon centroid(LatLon[] coordinates) {
    double lat, lon, x = 0, y = 0, z = 0;

    for (LatLon latLng : coordinates) {
      lat = latLng.latitude;
      lon = latLng.longitude;

      // Only latitude becomes radians and is averaged as an angle through summed cosines and
      // sines; longitude is summed raw and averaged arithmetically.
      lat = lat * Math.PI / 180;

      x += Math.cos(lat);
      y += Math.sin(lat);
      z += lon;
    }

    // E.g. latitudes 10 and 20 give atan2(sin10+sin20, cos10+cos20) = 15. An empty array gives
    // latitude 0 and longitude NaN from 0/0.
    double centralLat = 180 * Math.atan2(y, x) / Math.PI;
    double centralLon = z / coordinates.length;

    return new LatLon(centralLat, centralLon);
  }

  /**
   * Sixteen sectors of 22.5°, each exclusive at its lower bound and inclusive at its upper, e.g.
   * 101.25 gives east and 101.3 east-southeast; negative, above 360 or NaN headings fall to the
   * final else and give north.
   */
  public static int getIntercardinalDirectionResId(float heading) {
    int resId;

    if (isN(heading)) {
      resId = R.string.obu__common_north_short;
    } else if (isNNE(heading)) {
      resId = R.string.obu__common_northnortheast_short;
    } else if (isNE(heading)) {
      resId = R.string.obu__common_northeast_short;
    } else if (isENE(heading)) {
      resId = R.string.obu__common_eastnortheast_short;
    } else if (isE(heading)) {
      resId = R.string.obu__common_east_short;
    } else if (isESE(heading)) {
      resId = R.string.obu__common_eastsoutheast_short;
    } else if (isSE(heading)) {
      resId = R.string.obu__common_southeast_short;
    } else if (isSSE(heading)) {
      resId = R.string.obu__common_southsoutheast_short;
    } else if (isS(heading)) {
      resId = R.string.obu__common_south_short;
    } else if (isSSW(heading)) {
      resId = R.string.obu__common_southsouthwest_short;
    } else if (isSW(heading)) {
      resId = R.string.obu__common_southwest_short;
    } else if (isWSW(heading)) {
      resId = R.string.obu__common_westsouthwest_short;
    } else if (isW(heading)) {
      resId = R.string.obu__common_west_short;
    } else if (isWNW(heading)) {
      resId = R.string.obu__common_westnorthwest_short;
    } else if (isNW(heading)) {
      resId = R.string.obu__common_northwest_short;
    } else if (isNNW(heading)) {
      resId = R.string.obu__common_northnorthwest_short;
    } else {
      resId = R.string.obu__common_north_short;
    }

    return resId;
  }

  private static boolean isNNW(float heading) {
    return heading > 326.25 && heading <= 348.75;
  }

  private static boolean isNW(float heading) {
    return heading > 303.75 && heading <= 326.25;
  }

  private static boolean isWNW(float heading) {
    return heading > 281.25 && heading <= 303.75;
  }

  private static boolean isW(float heading) {
    return heading > 258.75 && heading <= 281.25;
  }

  private static boolean isWSW(float heading) {
    return heading > 236.25 && heading <= 258.75;
  }

  private static boolean isSW(float heading) {
    return heading > 213.75 && heading <= 236.25;
  }

  private static boolean isSSW(float heading) {
    return heading > 191.25 && heading <= 213.75;
  }

  private static boolean isS(float heading) {
    return heading > 168.75 && heading <= 191.25;
  }

  private static boolean isSSE(float heading) {
    return heading > 146.25 && heading <= 168.75;
  }

  private static boolean isSE(float heading) {
    return heading > 123.75 && heading <= 146.25;
  }

  private static boolean isESE(float heading) {
    return heading > 101.25 && heading <= 123.75;
  }

  private static boolean isE(float heading) {
    return heading > 78.75 && heading <= 101.25;
  }

  private static boolean isENE(float heading) {
    return heading > 56.25 && heading <= 78.75;
  }

  private static boolean isNE(float heading) {
    return heading > 33.75 && heading <= 56.25;
  }

  private static boolean isNNE(float heading) {
    return heading > 11.25 && heading <= 33.75;
  }

  private static boolean isN(float heading) {
    // North wraps around zero, so it spans two ranges that include both 0 and 360.
    return ((heading >= 0 && heading <= 11.25) ||
            (heading > 348.75 && heading <= 360));
  }

  // Ground distance (in m) covered by one dp at the given latitude and zoom level
  public static double calculateGroundDistance(double latitude, double zoomLevel) {
    // World width at this zoom, e.g. 256 at zoom 0 and 512 at zoom 1; 40075016.686 is the
    // equatorial circumference in metres, scaled by cos(latitude), so the equator at zoom 0 gives
    // about 156543 m per unit.
    double equatorSize = 256 * Math.pow(2, zoomLevel);
    return Math.cos(Math.PI / 180 * latitude) * 40075016.686 / equatorSize;
  }

  public static double calculateGroundDistanceDp(double latitude, float zoomLevel, int distDp) {
    // E.g. 10 dp at the equator at zoom 0 is about 1565430 m.
    return calculateGroundDistance(latitude, zoomLevel) * distDp;
  }

  /**
   * calculateGroundDistanceDp solved for zoom: log2(cos(lat)·equator·dp / (256·metres)), usually
   * fractional; e.g. 256 dp covering 40075016.686 m at the equator gives 0.
   */
  public static double calculateMapZoom(double latitude, double coverageMeters, int coverageDp) {
    final double equator = 40075016.686;
    final double numerator = Math.cos(Math.PI / 180 * latitude) * equator * coverageDp;
    final double denomenator = 256 * coverageMeters;
    final double log1 = Math.log(numerator / denomenator);
    return log1 / Math.log(2);
  }

  public static float getBoundsZoomLevel(LatLngBounds bounds, int mapWidth, DisplayMetrics displayMetrics) {
    // bounds = bounds to cover
    // mapWidth = width of map in pixels
    final int pixelTileSize = (int) (DensityUtil.convertDipToPixel(displayMetrics, 256) + 0.5);

    final float maxZoom = 21f;

    final LatLng ne = bounds.northeast;
    final LatLng sw = bounds.southwest;

    // Only the longitude span is used, so latitude extent does not affect the result; a negative
    // span means the bounds cross the 180° meridian, so 360 is added, e.g. sw 170 and ne -170 give
    // 20.
    double angle = ne.longitude - sw.longitude;
    if (angle < 0) {
      angle += 360;
    }

    // E.g. a 1024 px map with a 512 px tile and a 90° span gives 1024/512/0.25 = 8, so zoom 3; a
    // zero span makes the ratio infinite, so the cap of 21 applies.
    final double zoom = Math.min(zoom(mapWidth, pixelTileSize, angle / 360), maxZoom);

    return (float) zoom;
  }

  private static double zoom(int mapPx, int worldPx, double fraction) {
    // Floor rounds down so the whole span still fits the map width.
    return Math.floor(Math.log((double) mapPx / worldPx / fraction) / Math.log(2));
  }

  public static String generateVehicleLocationsUnknownMessage(Context context,
                                                              List unknownVehicleLocations,
                                                              int vehiclesCount) {
    StringBuilder resultString = new StringBuilder();
    int unknownVehicleMessage = R.string.obu__page_vehicleLocations_unknownVehicleLocation;
    int unknownVehicleLocationPlural = R.string.obu__page_vehicleLocations_multipleUnknownVehicleLocations;

    // The singular message without a count appears only when the single vehicle is the unknown
    // one; otherwise e.g. 1 of 3 gives "1 " plus the singular text, and 0 gives "0 " plus the
    // plural text.
    if (unknownVehicleLocations.size() == 1 && vehiclesCount == 1) {
      resultString.append(context.getString(unknownVehicleMessage));
    }
    else {
      resultString.append(unknownVehicleLocations.size());
      resultString.append(" ");

      if (unknownVehicleLocations.size() == 1) {
        unknownVehicleLocationPlural = unknownVehicleMessage;
      }

      resultString.append(context.getString(unknownVehicleLocationPlural));
    }

    return resultString.toString();
  }

  public static LatLng convertLatLonToLatLng(LatLon latLon) {
    return new LatLng(latLon.latitude, latLon.longitude);
  }

  public static LatLon convertLatLngToLatLon(LatLng latLng) {
    return new LatLon(latLng.latitude, latLng.longitude);
  }
}
