/*
 * Computes the great-circle initial bearing from a point to fixed Kaaba coordinates in one static
 * function. The private constructor stops the class from being instantiated.
 */
package com.calmeno.prayontime.qibla;

/**
 * Direction of the Kaaba as the initial bearing of the great circle to it, which is the
 * direction a compass-aligned arrow should point.
 */
public class QiblaDirectionCalculator {

	private static final double KAABA_LATITUDE = 21.4225;
	private static final double KAABA_LONGITUDE = 39.8262;

	private QiblaDirectionCalculator() {
	}

	/**
	 * Degrees clockwise from true north in [0, 360); 0 at the Kaaba itself.
	 */
	public static double getQiblaDirectionFromNorth(double latitude, double longitude) {
		double lat = Math.toRadians(latitude);
		double kaabaLat = Math.toRadians(KAABA_LATITUDE);
		// The longitude difference is measured from here to the Kaaba, so a positive dLng means
		// the Kaaba lies east.
		double dLng = Math.toRadians(KAABA_LONGITUDE - longitude);
		// atan2 returns -180 to 180 degrees. A point due south of the Kaaba on its meridian has
		// dLng 0 and a positive second term, which gives 0, that is north. A result of -90 is
		// normalised to 270.
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(kaabaLat),
				Math.cos(lat) * Math.sin(kaabaLat) - Math.sin(lat) * Math.cos(kaabaLat) * Math.cos(dLng)));
		// The second modulo turns a -0.0 or a tiny negative that rounds to 360 back into 0.
		return (bearing % 360 + 360) % 360;
	}
}
