/*
 * Gson fills connection from the response body; ApiTest checks that an unknown connection id
 * yields null here.
 */
package obtevio.stopango.api.responseObjects;

import obtevio.stopango.api.objects.ConnectionObject;

/**
 * getConnection() returns null when the API knows no such connection.
 */
@SuppressWarnings("unused")
public class ConnectionResponseObject {
    private ConnectionObject connection;

    public ConnectionObject getConnection() {
        return connection;
    }
}
