/*
 * Turns an Android Location into a javascript: URL calling updateLocation with latitude, longitude
 * and accuracy, built once when constructed.
 */
package cz.valvatec.utils.surroundings;

import android.location.Location;

import cz.valvatec.utils.GuideUtils;

public class UpdateLocationMessage {
	private final String content;

	public UpdateLocationMessage(Location location) {
		content = "javascript:updateLocation({"
				+ addParam("latitude", location.getLatitude()) + ","
				+ addParam("longitude", location.getLongitude()) + ","
				+ addParam("accuracy", location.getAccuracy()) + "})";
	}

	@Override
	public String toString() {
		return content;
	}

	private static String addParam(String paramName, double value) {
		return "\"" + paramName + "\": " + GuideUtils.format(value);
	}
}
