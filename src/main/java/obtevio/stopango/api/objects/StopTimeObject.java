/*
 * Gson model of one departure from a stop. It ties together the departure time, line, heading,
 * trip and stop, plus the id of the connection it belongs to.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

@SuppressWarnings("unused")
public class StopTimeObject {
    @SerializedName("connection_id") private String connectionID;
    private TimeObject departure;
    private LineObject line;
    private HeadingObject heading;
    private TripObject trip;
    private StopObject stop;

    public TimeObject getDeparture() {
        return departure;
    }

    public void setDeparture(TimeObject departure) {
        this.departure = departure;
    }

    public LineObject getLine() {
        return line;
    }

    public void setLine(LineObject line) {
        this.line = line;
    }

    public HeadingObject getHeading() {
        return heading;
    }

    public void setHeading(HeadingObject heading) {
        this.heading = heading;
    }

    public TripObject getTrip() {
        return trip;
    }

    public void setTrip(TripObject trip) {
        this.trip = trip;
    }

    public StopObject getStop() {
        return stop;
    }

    public void setStop(StopObject stop) {
        this.stop = stop;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    /**
     * Parses departure.ts on every call with DateTime.parse, which keeps the offset written in the
     * string. A null departure throws NullPointerException, and a malformed ts throws
     * IllegalArgumentException.
     */
    public DateTime getDepartureDateTime() {
        return DateTime.parse(this.departure.getTs());
    }
}
