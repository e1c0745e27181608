/*
 * Reads one JSON object into final fields: name is required, value and path_type are optional, and
 * each object of the optional path array becomes a PathPoint, kept in array order.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConferenceSegment {

    public final List<PathPoint> elements;

    public final String name;

    public final String pathType;

    public final String value;

    public ConferenceSegment(JSONObject obj) throws JSONException {
        // A missing name makes getString throw JSONException, so no segment is built.
        this.name = obj.getString("name");
        this.value = obj.optString("value");
        final ArrayList<PathPoint> pointsList = new ArrayList<>();
        final JSONArray points = obj.optJSONArray("path");
        // optJSONArray gives null when path is absent or not an array, leaving elements empty.
        if (points != null) {
            int i = 0;
            while (i < points.length()) {
                final PathPoint pathPoint = new PathPoint(points.getJSONObject(i));
                pointsList.add(pathPoint);
                ++i;
            }
        }
        this.elements = pointsList;
        this.pathType = obj.optString("path_type", "absolute");
    }
}
