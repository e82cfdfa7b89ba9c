/*
 * Checks that the launch logs in as a guest and hands the device location on to the nearby list,
 * and that the help menu item opens the help site.
 */
package obtevio.stopango;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obtevio.stopango.activities.StopanGoMainActivity;
import obtevio.stopango.utils.AppSingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherLogsInAsAGuestAndHandsTheLocationToTheNearbyList() throws Exception {
        StopanGoMainActivity activity = StartApp.launch(52.2297, 21.0122);
        // The guest id is "guest-" plus the uuid kept in the obtevio.STOPANGO preferences, so the
        // test reads the uuid rather than fixing it.
        String uuid = activity.getSharedPreferences("obtevio.STOPANGO", Context.MODE_PRIVATE).getString("uuid", null);
        assertEquals("guest-" + uuid, AppSingleton.getInstance().getUser().getId());
        assertTrue(AppSingleton.getInstance().getToken().length() > 0);
        assertEquals(52.2297, AppSingleton.getInstance().getCurrentLocation().getLatitude(), 1e-9);
        assertEquals("Centrum", StartApp.nearby(activity).getAdapter().getGroup(0).getName());
        // The text follows StartApp.screen: Nearby selected, then an unstarred Centrum row at 166
        // m.
        assertTrue(StartApp.screen(activity).startsWith("[Nearby] Favourites \n☆ Centrum  166 m\n"));
        assertFalse(StartApp.nearby(activity).isHidden());
        // Only the nearby fragment shows at start; the favourites fragment exists but is hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("favorites").isHidden());
    }

    @Test
    public void theHelpItemOpensTheHelpSite() throws Exception {
        StopanGoMainActivity activity = StartApp.launch(52.2297, 21.0122);
        shadowOf(activity).clickMenuItem(R.id.action_uservoice);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://stopango.uservoice.com", help.getDataString());
    }
}
