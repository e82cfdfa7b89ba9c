/*
 * Gson fills id; ApiTest expects "guest-" followed by the device uuid sent at login.
 */
package obtevio.stopango.api.objects;

/**
 * The user that a guest login returns. Its id identifies the user to Mixpanel.
 */
@SuppressWarnings("unused")
public class UserObject {
    private String id;

    public String getId() {
        return id;
    }
}
