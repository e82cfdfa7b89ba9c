/*
 * Gson fills the localities array; ApiTest reads the name of element 0 as the nearest.
 */
package obtevio.stopango.api.responseObjects;

import obtevio.stopango.api.objects.LocalityObject;

/**
 * The localities the API serves, nearest first.
 */
@SuppressWarnings("unused")
public class LocalitiesResponseObject {
    private LocalityObject[] localities;

    public LocalityObject[] getLocalities() {
        return localities;
    }
}
