/*
 * Builds a javascript: URL that calls loadPoi with an array of point objects, one for each gallery
 * point that has both coordinates. The string is built once in the constructor and returned
 * unchanged by toString.
 */
package cz.valvatec.utils.surroundings;

import cz.valvatec.entity.GalleryPoint;
import cz.valvatec.utils.GuideUtils;

import java.util.List;

public class LoadPoisMessage {
	private final String content;

	public LoadPoisMessage(List<GalleryPoint> galleryPoints) {
		final StringBuilder sb = new StringBuilder()
			.append("javascript:").append("loadPoi([");
		int count = 0;
		// Points lacking a coordinate are skipped, so count rather than i decides when a comma is
		// needed. For example, points A (no latitude), B and C give "[{B},{C}]" with no leading
		// comma.
		for (int i = 0; i < galleryPoints.size(); i++) {
			GalleryPoint gp = galleryPoints.get(i);
			if (gp.getLatitude() == null || gp.getLongitude() == null)
				continue;
			if (count > 0)
				sb.append(",");
			count++;
			addPoint(sb, gp);
		}
		sb.append("])");
		content = sb.toString();
	}

	private void addPoint(StringBuilder jsAPI, GalleryPoint gp) {
		jsAPI.append("{");
		jsAPI.append(addParam("latitude", gp.getLatitude().floatValue()));
		jsAPI.append(",");
		jsAPI.append(addParam("longitude", gp.getLongitude().floatValue()));
		jsAPI.append(",");
		// The text key is left out when null. The value is escaped for a script string in quotes.
		if (gp.getMarkerText() != null) {
			jsAPI.append(addParam("text", gp.getMarkerText()));
			jsAPI.append(",");
		}
		// getGuid() is unboxed with no null check, so a point with coordinates but a null guid
		// throws NullPointerException.
		jsAPI.append(addParam("guid", gp.getGuid().longValue()));
		jsAPI.append("}");
	}
	
	@Override
	public String toString() {
		return content;
	}

	private static String addParam(String paramName, long value) {
		return "\"" + paramName + "\": " + value;
	}

	private static String addParam(String paramName, double value) {
		return "\"" + paramName + "\": " + GuideUtils.format(value);
	}

	/**
	 * Backslashes are escaped first so that the backslashes added for quotes and line breaks are
	 * not doubled again. For example, a"b becomes a\"b.
	 */
	private static String addParam(String paramName, String value) {
		return "\"" + paramName + "\": \"" + value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r") + "\"";
	}
}
