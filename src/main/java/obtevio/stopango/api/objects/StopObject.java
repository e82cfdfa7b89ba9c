/*
 * Gson fills all three fields; id has no getter here, and the nearby distance uses the first
 * stop's location.
 */
package obtevio.stopango.api.objects;

/**
 * One stop. Several stops of one name make up a stopboard.
 */
@SuppressWarnings("unused")
public class StopObject {
    private String id;
    private String name;
    private LocationObject location;

    public String getName() {
        return name;
    }

    public LocationObject getLocation() {
        return location;
    }
}
