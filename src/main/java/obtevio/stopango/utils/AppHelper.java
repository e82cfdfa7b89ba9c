/*
 * Static helpers: the route-type icon table that lineView reads, the lat,lon string that the API
 * calls take, and the help launcher.
 */
package obtevio.stopango.utils;

import android.app.Activity;
import android.location.Location;

import com.uservoice.uservoicesdk.UserVoice;

import obtevio.stopango.R;

/**
 * Helpers shared by the screens.
 */
public class AppHelper {

    /**
     * The image of each GTFS route type, indexed by LineObject.getMode(): tram, subway, rail, bus,
     * ferry, cable car, gondola, funicular.
     */
    public static final int[] modeImagesArray = {
            R.drawable.mode_tram, R.drawable.mode_subway, R.drawable.mode_rail, R.drawable.mode_bus,
            R.drawable.mode_ferry, R.drawable.mode_cable_car, R.drawable.mode_gondola, R.drawable.mode_funicular
    };

    /**
     * The ll value the API takes, "lat,lon", for example "52.2297,21.0122".
     */
    public static String formatLocation(Location location) {
        // Plain string concatenation of doubles, so the values keep full double precision and
        // there is no space after the comma.
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Opens help. StopanGoApp.initUV must have run first.
     */
    public static void userVoiceShow(Activity activity) {
        UserVoice.launchUserVoice(activity);
    }
}
