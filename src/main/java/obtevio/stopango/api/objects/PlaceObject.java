/*
 * Gson fills name, which is read through a connection point's place and toPlace.
 */
package obtevio.stopango.api.objects;

/**
 * A named place at either end of a connection point.
 */
@SuppressWarnings("unused")
public class PlaceObject {
    private String name;

    public String getName() {
        return name;
    }
}
