/*
 * Gson model of a stopboard: its id, name, stops and stop times. The setters are package-private,
 * so only code in this package or Gson reflection fills it.
 */
package obtevio.stopango.api.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

@SuppressWarnings("unused")
public class StopboardObject {
    private String id;
    private String name;
    @SerializedName("stops") private StopObject[] stops;
    @SerializedName("stop_times") private StopTimeObject[] stopTimes;

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public StopObject[] getStops() {
        return stops;
    }

    void setStops(StopObject[] stops) {
        this.stops = stops;
    }

    public StopTimeObject[] getStopTimes() {
        return stopTimes;
    }

    void setStopTimes(StopTimeObject[] stopTimes) {
        this.stopTimes = stopTimes;
    }

    /**
     * Ids compare as comma-separated lists, element by element and in order: "a,b" equals "a,b"
     * but not "b,a". A null id on either side throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof StopboardObject &&
                Arrays.equals(((StopboardObject)o).getId().split(","), this.getId().split(","));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
