/*
 * Main screen where two tab fragments share the content view and the selected tab hides the other.
 * onCreate reuses or adds the fragments and builds the tabs. It then logs in as a guest with a
 * UUID kept in preferences, and only the login answer, success or failure, starts location
 * updates. Each fix goes to AppSingleton and then to NearbyFragment, and star edits reported
 * through FavoritesEditedHandler update FavoriteFragment and redraw the nearby stars.
 */
package obtevio.stopango.activities;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import obtevio.stopango.R;
import obtevio.stopango.StopanGoApp;
import obtevio.stopango.activities.fragments.FavoriteFragment;
import obtevio.stopango.activities.fragments.NearbyFragment;
import obtevio.stopango.adapters.ExpandableStopListAdapter;
import obtevio.stopango.api.interfaces.StopangoAPI;
import obtevio.stopango.api.responseObjects.LoginGuestResponseObject;
import obtevio.stopango.utils.AppHelper;
import obtevio.stopango.utils.AppSingleton;

/**
 * The launcher: Nearby and Favourites tabs, both fragments added at start and one shown at a time.
 * It logs in as a guest, then hands every location fix to NearbyFragment, and passes favourite
 * edits to FavoriteFragment and to the nearby list's stars.
 */
public class StopanGoMainActivity extends SherlockFragmentActivity
        implements ExpandableStopListAdapter.FavoritesEditedHandler, ActionBar.TabListener, LocationListener {

    /**
     * Set in onCreate before any callback can use it; onLocationChanged, onTabSelected and
     * redrawNearbyStars all use it without a null check.
     */
    private NearbyFragment nearbyFragment;
    private FavoriteFragment favoriteFragment;
    /**
     * Null until the login answers; kept so onDestroy can unregister this listener.
     */
    private LocationManager locationManager;

    /**
     * The location is taken once the login has answered; a failed login still lets the nearby list
     * load, or show its error text.
     */
    private final Callback<LoginGuestResponseObject> loginHandler = new Callback<LoginGuestResponseObject>() {
        @Override
        public void success(LoginGuestResponseObject login, Response response) {
            // Stored before startLocationUpdates, so token and user are already set when the first
            // fix reaches NearbyFragment.
            AppSingleton.getInstance().setToken(login.getToken());
            AppSingleton.getInstance().setUser(login.getUser());
            startLocationUpdates();
        }

        @Override
        public void failure(RetrofitError error) {
            startLocationUpdates();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation such as a rotation, the fragment manager still holds both fragments
        // under these tags; reusing them avoids stacking a second pair in the same container.
        nearbyFragment = (NearbyFragment) fragmentManager.findFragmentByTag("nearby");
        favoriteFragment = (FavoriteFragment) fragmentManager.findFragmentByTag("favorites");
        // Only nearbyFragment is tested, because both are added in one transaction and so exist
        // together or not at all.
        if (nearbyFragment == null) {
            nearbyFragment = new NearbyFragment();
            favoriteFragment = new FavoriteFragment();
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, nearbyFragment, "nearby")
                    .add(android.R.id.content, favoriteFragment, "favorites")
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The tag carries the fragment itself, which onTabSelected casts back to decide what to
        // show.
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_nearby).setTag(nearbyFragment).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_favorites).setTag(favoriteFragment).setTabListener(this));

        // The uuid is made once and kept, so the guest stays the same user.
        SharedPreferences preferences = getSharedPreferences("obtevio.STOPANGO", MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the uuid is stored before the login request goes
            // out.
            preferences.edit().putString("uuid", uuid).commit();
        }
        // The login runs asynchronously, and Retrofit delivers loginHandler's answer on the main
        // thread, so its calls into the fragments happen there.
        AppSingleton.getInstance().getRestAdapter().create(StopangoAPI.class)
                .login(getString(R.string.app_id), uuid, loginHandler);
    }

    /**
     * Registers every enabled provider for fixes at most every 60 s and 100 m apart, and delivers
     * the newest cached fix at once so the nearby list need not wait for the first update. With no
     * enabled provider, nothing is registered and no fix is delivered.
     */
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location lastKnown = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the most recent cached fix by its time: given a network fix at 12000 ms and a
            // GPS fix at 9000 ms, the network one wins.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) lastKnown = location;
            locationManager.requestLocationUpdates(provider, 60 * 1000, 100, this);
        }
        // Goes through onLocationChanged so the cached fix is stored and forwarded exactly like a
        // live one.
        if (lastKnown != null) onLocationChanged(lastKnown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the activity ends before the login answered, since only startLocationUpdates
        // sets it.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    //region LocationListener

    @Override
    public void onLocationChanged(Location location) {
        // Stored before NearbyFragment hears of it, because the adapters read distances from
        // AppSingleton while they bind rows.
        AppSingleton.getInstance().setCurrentLocation(location);
        nearbyFragment.onLocationUpdated(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    //endregion

    //region Tabs

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Fragment shown = (Fragment) tab.getTag();
        // With only two tabs, whichever fragment is not shown is hidden; both stay added, so each
        // keeps its own list.
        ft.show(shown).hide(shown == nearbyFragment ? favoriteFragment : nearbyFragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    //endregion

    //region FavoritesEditedHandler

    @Override
    public void favoriteAdded(String stopId) {
        // The edit can come from a star in either list; FavoriteFragment adds the stop, and the
        // nearby adapter rebinds so its stars read the preferences again.
        favoriteFragment.onFavoriteAdded(stopId);
        redrawNearbyStars();
    }

    @Override
    public void favoriteRemoved(String stopId) {
        favoriteFragment.onFavoriteRemoved(stopId);
        redrawNearbyStars();
    }

    private void redrawNearbyStars() {
        // getAdapter() can return null, so an edit made before the nearby list has an adapter
        // redraws nothing there.
        if (nearbyFragment.getAdapter() != null) nearbyFragment.getAdapter().notifyDataSetChanged();
    }

    //endregion

    //region ActionBar Overrides

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.stopan_go_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_uservoice) {
            ((StopanGoApp) getApplication()).initUV();
            AppHelper.userVoiceShow(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion
}
