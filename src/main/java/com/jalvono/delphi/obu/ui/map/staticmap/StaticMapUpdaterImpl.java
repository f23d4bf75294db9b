/*
 * Decides when to request a static map thumbnail for one vehicle, from state pushed in through the
 * setters. setImageDimensions, setVehicleLocation and setMapLocale (locale only when it differs)
 * call updateMap. updateMap does nothing until the id, a positive size, both locations and the
 * locale are all set, and no earlier request is still running. It then picks either the configured
 * fallback position with its derived zoom or the vehicle's own position at zoom 15, and requests
 * only when the current map is stale. setMapLocation only stores the position the other checks
 * compare against. setVehicleId clears both positions for a new vehicle, so requests wait for
 * fresh ones.
 */
package com.jalvono.delphi.obu.ui.map.staticmap;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.status.LatLon;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.map.util.MapUtil;
import com.jalvono.delphi.obu.util.JalvonoMath;

public class StaticMapUpdaterImpl implements StaticMapUpdater {
  /**
   * Only re-request the static map for this vehicle if it has traveled this many meters or more
   * from the location it was originally requested for.
   */
  private static final double MIN_MOVE_DISTANCE = 6.0;

  private final DelphiRequestHelper requestHelper;
  private AppConfigurationManager appConfigurationManager;

  private String vehicleId;
  private int imageWidth;
  private int imageHeight;
  private LatLon vehicleLocation;
  private LatLon mapLocation;
  private String mapLocale;
  /**
   * Fallback position copied from user configuration at construction, used whenever
   * isUnknownLocation holds.
   */
  private LatLon unknownMapLocation;
  /**
   * Id returned by the last thumbnail request; updateMap returns early while the helper reports it
   * in progress.
   */
  private int staticMapRequestId;
  private boolean useGoogleMapsProvider;
  private int unknownMapZoomLevel;
  /**
   * Sticky flag: set by a real resize and cleared only when requestMap sends a request, so a
   * resize that arrives while a request is running still forces the next one.
   */
  private boolean imageDimensionsChanged;

  @Inject
  public StaticMapUpdaterImpl(DelphiRequestHelper requestHelper, UserConfigurationManager
          userConfigurationManager, AppConfigurationManager appConfigurationManager) {
    this.requestHelper = requestHelper;
    this.appConfigurationManager = appConfigurationManager;
    LatLon coordinates = userConfigurationManager.getUnknownMapCoordinates();
    unknownMapLocation = new LatLon(coordinates.latitude, coordinates.longitude);
    // Set before the zoom is derived below, because applyZoomOffset reads this flag.
    useGoogleMapsProvider = userConfigurationManager.getMapProvider()
            .equals("Google");
    unknownMapZoomLevel =  applyZoomOffset(coordinates.zoomLevel);
  }

  /**
   * For Google the float is truncated and then reduced by one, e.g. 12.8 gives 11; any other
   * provider gets zoom 0.
   */
  private int applyZoomOffset(float zoomLevel) {
    return useGoogleMapsProvider ? (int) zoomLevel - 1 : 0;
  }

  @Override
  public void setVehicleId(String vehicleId) {
    // A different id, including a change to or from null, clears both positions, so isReady stays
    // false until the new vehicle's locations arrive.
    if (!TextUtils.equals(vehicleId, this.vehicleId)) {
      resetLocations();
    }

    this.vehicleId = vehicleId;
  }

  @Override
  public void setImageDimensions(int width, int height) {
    boolean sizeChanged = (imageWidth != width) || (imageHeight != height);
    // The first size set is not a change, so a stored map is not re-requested on every start.
    boolean hadSize = imageWidth > 0 && imageHeight > 0;
    this.imageWidth = width;
    this.imageHeight = height;
    if (sizeChanged) {
       // OR keeps an earlier unserved resize pending; e.g. 0x0 to 320x240 leaves it false, then
       // 320x240 to 480x240 sets it.
       imageDimensionsChanged |= hadSize;
       updateMap();
    }
  }

  @Override
  public void setVehicleLocation(LatLon newVehicleLocation) {
    vehicleLocation = newVehicleLocation;
    updateMap();
  }

  @Override
  public void setMapLocation(LatLon mapLocation) {
    // No update is triggered here; the stored value is only read when another setter calls
    // updateMap.
    this.mapLocation = mapLocation;
  }

  @Override
  public void setMapLocale(String mapLocale) {
    boolean localeChanged = !TextUtils.equals(this.mapLocale, mapLocale);
    this.mapLocale = mapLocale;
    if (localeChanged) {
       updateMap();
    }
  }

  private void updateMap() {
    // A skipped call is dropped rather than queued; the state is kept, so the next setter that
    // calls updateMap re-evaluates it.
    if (!isReady() || requestHelper.isRequestInProgress(staticMapRequestId)) {
      return;
    }

    if (isUnknownLocation()) {
      // The fallback map is re-requested only if the stored map position is not already the
      // fallback coordinates, or the size changed.
      if (!isUnknownLocationCurrentlyMapped() || imageDimensionsChanged) {
        requestUnknownLocationMap();
      }
    } else {
      if (vehicleMovedEnoughToGetNewMap() || localeChanged() || imageDimensionsChanged) {
        requestVehicleLocationMap();
      }
    }
  }

  private void requestVehicleLocationMap() {
    int zoomLevel = 15;
    requestMap(vehicleLocation, zoomLevel);
  }

  private void requestUnknownLocationMap() {
    requestMap(unknownMapLocation, unknownMapZoomLevel);
  }

  private void requestMap(LatLon mapLocation, int zoomLevel) {
    // Cleared before sending, so a pending resize counts as served once any request is issued.
    imageDimensionsChanged = false;
    staticMapRequestId = requestHelper.requestMapThumbnail(new MapThumbnailParam(vehicleId,
                    mapLocation.latitude, mapLocation.longitude,
                    zoomLevel, imageWidth, imageHeight));
  }

  private void resetLocations() {
    mapLocation = null;
    vehicleLocation = null;
  }

  private boolean isReady() {
    return !TextUtils.isEmpty(vehicleId) && imageHeight > 0 && imageWidth > 0 && vehicleLocation != null
            && mapLocation != null && mapLocale != null;
  }

  /**
   * Distance is in metres via MapUtil; e.g. 6.0 m away triggers a new map, 5.9 m does not.
   */
  private boolean vehicleMovedEnoughToGetNewMap() {
    return (mapLocation == null)
            || (MapUtil.distanceBetweenCoordinates(
            mapLocation.latitude, mapLocation.longitude,
            vehicleLocation.latitude, vehicleLocation.longitude) >= MIN_MOVE_DISTANCE);
  }

  private boolean isUnknownLocationCurrentlyMapped() {
    return isSameCoords(mapLocation, unknownMapLocation);
  }

  private boolean isUnknownLocation() {
    // Any non-Google provider always takes the fallback path; with Google only exactly 0,0 counts
    // as no fix.
    return !useGoogleMapsProvider || (vehicleLocation.latitude == 0 && vehicleLocation.longitude == 0);
  }

  private boolean isSameCoords(LatLon l, LatLon r) {
    // False if either side is null, so a cleared map position never counts as already mapped.
    return (l != null && r != null)
            && JalvonoMath.equals(l.latitude, r.latitude)
            && JalvonoMath.equals(l.longitude, r.longitude);
  }

  private boolean localeChanged(){
    String locale = appConfigurationManager.retrieveAppLocale();
    // Compared against the current app locale, not the previous map locale; mapLocale is non-null
    // here because isReady checked it.
    return !mapLocale.equals(locale);
  }
}
