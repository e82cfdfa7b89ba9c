/*
 * Process-wide holder, created lazily on the first getInstance. StopanGoApp sets the endpoint, the
 * login callback sets token and user, and each location fix replaces currentLocation. The adapters
 * and screens read these values.
 */
package obtevio.stopango.utils;

import android.location.Location;

import retrofit.RestAdapter;

import obtevio.stopango.api.objects.UserObject;

/**
 * State shared by the screens: the API's RestAdapter, the guest login and the last known location.
 */
public class AppSingleton {

    private static AppSingleton instance;

    private RestAdapter restAdapter;
    private String token;
    private UserObject user;
    private Location currentLocation;

    /**
     * Synchronized so that two threads racing on first use cannot create two instances; the other
     * getters and setters are not synchronized.
     */
    public static synchronized AppSingleton getInstance() {
        if (instance == null) instance = new AppSingleton();
        return instance;
    }

    /**
     * StopanGoApp calls this with the api_endpoint setting before any screen starts.
     */
    public void setEndpoint(String endpoint) {
        // Each call builds a new RestAdapter, and API interfaces created from an earlier one keep
        // using the earlier one.
        restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
    }

    public RestAdapter getRestAdapter() {
        return restAdapter;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserObject getUser() {
        return user;
    }

    public void setUser(UserObject user) {
        this.user = user;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }
}
