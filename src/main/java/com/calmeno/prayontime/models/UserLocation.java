/*
 * Mutable holder for a stored place, filled through setters by the city list and by
 * TravelModeService. gpsLocation is a snapshot made by setGPSLocation from the coordinates at that
 * moment, so the call order is: set latitude, longitude and altitude first, then setGPSLocation.
 * Coordinates changed later do not reach the snapshot.
 */
package com.calmeno.prayontime.models;

import android.location.Location;

/**
 * A stored place: names, coordinates, time zone (hours from GMT) and Qibla angle (degrees from
 * north).
 */
public class UserLocation {

	private String countryName;
	private String cityName;
	private double latitude;
	private double longitude;
	private double altitude;
	/**
	 * Hours from GMT; it can be fractional, for example 5.5.
	 */
	private double timeZone;
	private double qiblaAngle;
	/**
	 * Passed by QiblaDirectionActivity to LocationChangedAsyncTask.
	 */
	private Location gpsLocation;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(double timeZone) {
		this.timeZone = timeZone;
	}

	public double getQiblaAngle() {
		return qiblaAngle;
	}

	public void setQiblaAngle(double qiblaAngle) {
		this.qiblaAngle = qiblaAngle;
	}

	/**
	 * Builds the fix from the coordinates set so far.
	 */
	public void setGPSLocation() {
		// The provider name is "gps" even when the coordinates came from a city file or from the
		// network provider.
		gpsLocation = new Location("gps");
		gpsLocation.setLatitude(latitude);
		gpsLocation.setLongitude(longitude);
		gpsLocation.setAltitude(altitude);
	}

	/**
	 * Null until setGPSLocation has run.
	 */
	public Location getGPSLocation() {
		return gpsLocation;
	}
}
