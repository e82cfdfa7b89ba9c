/*
 * Gson fills token and user; the main activity stores both in AppSingleton on a successful login,
 * before it starts location updates.
 */
package obtevio.stopango.api.responseObjects;

import obtevio.stopango.api.objects.UserObject;

/**
 * A guest login: the token that later calls send, and the user it belongs to.
 */
@SuppressWarnings("unused")
public class LoginGuestResponseObject {
    private String token;
    private UserObject user;

    public String getToken() {
        return token;
    }

    public UserObject getUser() {
        return user;
    }
}
