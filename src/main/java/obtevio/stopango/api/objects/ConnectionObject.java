/*
 * Gson model of one connection returned by the backend: overall durations, a transfer count, the
 * from and to places with start and end times, and the connection points in JSON order. Gson fills
 * the fields by reflection, so parsing does not need the setters. Fields without SerializedName
 * use their own names as JSON keys. TripListAdapter reads only the last connection point when it
 * builds its rows.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ConnectionObject {
    private String id;
    /**
     * Boxed Integers stay null when the JSON omits the key, so callers must check for null before
     * unboxing them.
     */
    private Integer duration;
    @SerializedName("transit_duration") private Integer transitDuration;
    @SerializedName("waiting_duration") private Integer waitingDuration;
    @SerializedName("walk_duration") private Integer walkDuration;
    @SerializedName("walk_distance") private Integer walkDistance;
    private Integer transfers;
    /**
     * These two keys are camelCase in the JSON, unlike the snake_case keys around them.
     */
    @SerializedName("fromPlace") private PlaceObject fromPlace;
    @SerializedName("toPlace") private PlaceObject toPlace;
    @SerializedName("start_time") private TimeObject startTime;
    @SerializedName("end_time") private TimeObject endTime;
    /**
     * Null when the key is absent. TripListAdapter reads element length - 1, so it needs at least
     * one point here.
     */
    @SerializedName("connection_points") private ConnectionPointObject[] connectionPoints;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getTransitDuration() {
        return transitDuration;
    }

    public void setTransitDuration(Integer transitDuration) {
        this.transitDuration = transitDuration;
    }

    public Integer getWaitingDuration() {
        return waitingDuration;
    }

    public void setWaitingDuration(Integer waitingDuration) {
        this.waitingDuration = waitingDuration;
    }

    public Integer getWalkDuration() {
        return walkDuration;
    }

    public void setWalkDuration(Integer walkDuration) {
        this.walkDuration = walkDuration;
    }

    public Integer getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(Integer walkDistance) {
        this.walkDistance = walkDistance;
    }

    public Integer getTransfers() {
        return transfers;
    }

    public void setTransfers(Integer transfers) {
        this.transfers = transfers;
    }

    public PlaceObject getFromPlace() {
        return fromPlace;
    }

    public void setFromPlace(PlaceObject fromPlace) {
        this.fromPlace = fromPlace;
    }

    public PlaceObject getToPlace() {
        return toPlace;
    }

    public void setToPlace(PlaceObject toPlace) {
        this.toPlace = toPlace;
    }

    public TimeObject getStartTime() {
        return startTime;
    }

    public void setStartTime(TimeObject startTime) {
        this.startTime = startTime;
    }

    public TimeObject getEndTime() {
        return endTime;
    }

    public void setEndTime(TimeObject endTime) {
        this.endTime = endTime;
    }

    public ConnectionPointObject[] getConnectionPoints() {
        return connectionPoints;
    }

    public void setConnectionPoints(ConnectionPointObject[] connectionPoints) {
        this.connectionPoints = connectionPoints;
    }
}
