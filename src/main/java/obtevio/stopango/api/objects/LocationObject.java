/*
 * Gson fills lat and lon, which the adapter passes to Location.distanceBetween.
 */
package obtevio.stopango.api.objects;

/**
 * A point in degrees, as the API sends it.
 */
@SuppressWarnings("unused")
public class LocationObject {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
