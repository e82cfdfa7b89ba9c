/*
 * Gson sets name from the JSON field of the same name; there is no setter.
 */
package obtevio.stopango.api.objects;

/**
 * Where a trip is heading, shown as the direction of a line row.
 */
@SuppressWarnings("unused")
public class HeadingObject {
    private String name;

    public String getName() {
        return name;
    }
}
