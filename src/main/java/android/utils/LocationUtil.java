/*
 * Reads the last-known device location and reverse-geocodes it into a "country_adminArea_locality"
 * string. getLocation registers this object as a listener only around the last-known lookups,
 * preferring the network provider and falling back to GPS, then unregisters it. The listener
 * callbacks do nothing. updateWithNewLocation uses the geocoder field that getLocation sets, so
 * getCityName calls them in that order.
 */
package android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

public class LocationUtil implements LocationListener {

	/**
	 * Recreated on every getLocation call.
	 */
	private Geocoder geocoder;

	public Location getLocation(Context context) {
		Location location = null;

		geocoder = new Geocoder(context);

		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getting GPS status
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With neither provider enabled, null is returned.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
			} else {

				// First get location from Network Provider
				if (isNetworkEnabled) {

					// Requests updates at most every 600000 ms (10 minutes) or 40 m.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 40, this);

					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled)
					if (location == null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 40, this);

						if (locationManager != null) {
							location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
					}

				// remove the location listener for the sake of power savings
				locationManager.removeUpdates(this);
			}

		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is missing, is
			// printed. The method then returns whatever fix was found before the failure, possibly
			// null.
			e.printStackTrace();
		}

		return location;
	}

	public String getCityName(Context context) {

		Location location = getLocation(context);

		return updateWithNewLocation(location);
	}

	private String updateWithNewLocation(Location location) {
		String cityName = "";

		// Without a location, the geocoder is queried at latitude 0 and longitude 0.
		double lat = 0;
		double lng = 0;
		List<Address> addList = null;

		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		try {
			addList = geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With no address, the result is the empty string.
		if (addList != null && addList.size() > 0) {
			Address add = addList.get(0);

			// Produces a string like "Country_Area_City". A null part is appended as the text
			// "null".
			cityName += add.getCountryName() + "_";
			cityName += add.getAdminArea() + "_";
			cityName += add.getLocality();

		}

		return cityName;
	}

	/**
	 * The listener exists only to satisfy requestLocationUpdates; updates are ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
