/*
 * Gson model of a trip: its id, heading, line and the stop times along it, read from the
 * stop_times JSON array. StopTimeObject also holds a TripObject, so these two types can nest
 * inside each other in the JSON.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

public class TripObject {
    private String id;
    private HeadingObject heading;
    private LineObject line;
    @SerializedName("stop_times") private StopTimeObject[] stopTimes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HeadingObject getHeading() {
        return heading;
    }

    public void setHeading(HeadingObject heading) {
        this.heading = heading;
    }

    public LineObject getLine() {
        return line;
    }

    public void setLine(LineObject line) {
        this.line = line;
    }

    public StopTimeObject[] getStopTimes() {
        return stopTimes;
    }

    public void setStopTimes(StopTimeObject[] stopTimes) {
        this.stopTimes = stopTimes;
    }
}
