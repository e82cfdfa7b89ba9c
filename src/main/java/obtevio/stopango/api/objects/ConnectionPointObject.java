/*
 * Gson model of one leg of a connection: the line, a start place and time, an end place and time,
 * a distance, a path and the stop times passed along the way. TripListAdapter builds its start row
 * from place and time, its end row from toPlace and toTime, and the rows in between from
 * tripStopTimes.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ConnectionPointObject {
    private LineObject line;
    private PlaceObject place;
    private TimeObject time;
    @SerializedName("to_place") private PlaceObject toPlace;
    @SerializedName("to_time") private TimeObject toTime;
    private Integer distance;
    /**
     * PolylineObject declares no fields, so Gson yields an empty object here whenever the path key
     * holds a JSON object.
     */
    private PolylineObject path;
    /**
     * Null if trip_stop_times is absent. TripListAdapter needs an array here; an empty one gives
     * just the start and end rows.
     */
    @SerializedName("trip_stop_times") private TripStopTime[] tripStopTimes;
    @SerializedName("trip_heading") private HeadingObject tripHeading;

    public LineObject getLine() {
        return line;
    }

    public void setLine(LineObject line) {
        this.line = line;
    }

    public PlaceObject getPlace() {
        return place;
    }

    public void setPlace(PlaceObject place) {
        this.place = place;
    }

    public TimeObject getTime() {
        return time;
    }

    public void setTime(TimeObject time) {
        this.time = time;
    }

    public PlaceObject getToPlace() {
        return toPlace;
    }

    public void setToPlace(PlaceObject toPlace) {
        this.toPlace = toPlace;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public TimeObject getToTime() {
        return toTime;
    }

    public void setToTime(TimeObject toTime) {
        this.toTime = toTime;
    }

    public PolylineObject getPath() {
        return path;
    }

    public void setPath(PolylineObject path) {
        this.path = path;
    }

    public TripStopTime[] getTripStopTimes() {return tripStopTimes;}

    public void setTripStopTimes(TripStopTime[] tripStopTimes) {
        this.tripStopTimes = tripStopTimes;
    }

    public HeadingObject getTripHeading() {
        return tripHeading;
    }

    public void setTripHeading(HeadingObject tripHeading) {
        this.tripHeading = tripHeading;
    }


}
