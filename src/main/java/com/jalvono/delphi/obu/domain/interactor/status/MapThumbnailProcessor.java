/*
 * Fetches a static map image for one vehicle, writes it as a PNG under the app's private files
 * directory, and records that file path in the vehicle static map content provider together with
 * the locale and coordinates. The map provider choice and the locale are read once at
 * construction, so later setting changes only apply to new instances. process builds a
 * MapThumbnailParam from the request bundle and runs the REST method. When a resource comes back,
 * it saves the image and the database row, then replies through the callback with the REST status
 * code and message.
 */
package com.jalvono.delphi.obu.domain.interactor.status;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.status.MapThumbnailImageWriter;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.RestMethodResult;
import com.jalvono.delphi.obu.data.rest.status.GoogleMapsStaticImageRestMethodFactory;
import com.jalvono.delphi.obu.domain.model.status.ByteArrayResource;
import com.jalvono.delphi.obu.domain.model.status.MapThumbnailParam;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;

public class MapThumbnailProcessor implements Processor {

	/**
	 * True only when the user's map provider setting equals "Google" ignoring case, for example
	 * "google"; an empty or null setting leaves it false.
	 */
	private boolean useGoogleMapsProvider = false;
	private String storagePath;
	
	private String locale;
	
	private Context context;
	private GoogleMapsStaticImageRestMethodFactory googleMapsStaticImageRestMethodFactory;
	private MapThumbnailImageWriter mapThumbnailImageWriter;

	@Inject
	public MapThumbnailProcessor(
			Context context,
			GoogleMapsStaticImageRestMethodFactory googleMapsStaticImageRestMethodFactory,
			@Named("CachedMapThumbnailResourcePath") String storagePath,
			MapThumbnailImageWriter mapThumbnailImageWriter,
			UserConfigurationManager userConfigurationManager,
			AppConfigurationManager appConfigurationManager
			){
		this.context = context;
		this.googleMapsStaticImageRestMethodFactory = googleMapsStaticImageRestMethodFactory;
		// Absolute directory: the injected relative path is appended to the app's private files
		// directory.
		this.storagePath = context.getFilesDir() + storagePath;
		this.mapThumbnailImageWriter = mapThumbnailImageWriter;
		
		String mapProvider = userConfigurationManager.getMapProvider();
		this.useGoogleMapsProvider = !TextUtils.isEmpty(mapProvider)
				&& mapProvider.equalsIgnoreCase("Google");
		
		this.locale = appConfigurationManager.retrieveAppLocale();
		
	}
	
	
	@Override
	public Bundle process(Bundle requestBundle, RequestProcessorCallback requestProcessorCallback) {
		
		MapThumbnailParam mapThumbnailRequestParam = new MapThumbnailParam(requestBundle);
		String vehicleId = mapThumbnailRequestParam.vehicleId;
		
		RestMethodResult<ByteArrayResource> restMethodResult  = null; 
		
		if(useGoogleMapsProvider) {
			restMethodResult = googleMapsStaticImageRestMethodFactory.create(mapThumbnailRequestParam,
					context.getString(R.string.android_dev_console_api_key)).execute();
		}
		
		if(restMethodResult.getResource()!=null) {
			// The same name is built on every request for a vehicle, e.g. vehicleId "42" gives
			// "cachedmap_42.png".
			String imageFileNameWithoutExtension = "cachedmap_" + vehicleId;
			String imageFileName = imageFileNameWithoutExtension + ".png";
			mapThumbnailImageWriter.saveImageToInternalStorage(restMethodResult.getResource(), storagePath, imageFileName);

			// The stored path is storagePath plus the file name, the same location the image
			// writer was given.
			saveVehicleMapUrl(vehicleId, storagePath, imageFileName, mapThumbnailRequestParam);
		}
		
		return requestProcessorCallback.send(restMethodResult.getStatusCode(), restMethodResult.getStatusMsg(), null);
	}
	
	
	private void saveVehicleMapUrl(String vehicleId, String storagePath, String imageFileName, MapThumbnailParam mapThumbnailParam) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = DelphiObuContent.VehicleStaticMapContent.CONTENT_URI;
		ContentValues cv = DelphiObuContent.VehicleStaticMapContent.getContentValues(
				storagePath + imageFileName, 
				locale,
				mapThumbnailParam.latitude,
				mapThumbnailParam.longitude);
		
		String whereClause = "vehicleId = ?"; 
		String[] whereArgs = {vehicleId};
		
		if(cv !=null) {
			// Update-then-insert: a row already present for the vehicle is overwritten. When no
			// row matched, vehicleId is added to the values and a new row is inserted. The insert
			// needs vehicleId as a column, while the update finds its row through the where
			// clause.
			int rowsSaved = contentResolver.update(uri, cv, whereClause, whereArgs);
			if(rowsSaved==0) {
				cv.put("vehicleId", vehicleId);
				contentResolver.insert(uri, cv);
			}
		}
	}

}
