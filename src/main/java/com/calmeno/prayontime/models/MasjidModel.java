/*
 * Immutable pair of a place name and its distance in metres, which PlacesService fills from
 * Location.distanceBetween.
 */
package com.calmeno.prayontime.models;

/**
 * A mosque found near the user, with its distance in metres.
 */
public class MasjidModel {

	private String name;
	private double distance;

	public MasjidModel(String name, double distance) {
		this.name = name;
		this.distance = distance;
	}

	public String getName() {
		return name;
	}

	public double getDistance() {
		return distance;
	}
}
