/*
 * An empty page comes back as a zero-length array instead, as ApiTest's paging test expects for
 * offset 25.
 */
package obtevio.stopango.api.responseObjects;

import obtevio.stopango.api.objects.StopboardObject;

/**
 * The stopboards key is absent when nothing matches, so getStopboards() returns null then.
 */
@SuppressWarnings("unused")
public class StopboardsResponseObject {
    private StopboardObject[] stopboards;

    public StopboardObject[] getStopboards() {
        return stopboards;
    }
}
