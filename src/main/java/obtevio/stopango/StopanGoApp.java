/*
 * Application subclass that runs before any activity: onCreate builds the shared RestAdapter from
 * the api_endpoint string before any screen asks AppSingleton for it, and initUV sets up UserVoice
 * only when help is opened.
 */
package obtevio.stopango;

import android.app.Application;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import obtevio.stopango.utils.AppSingleton;

/**
 * The application: points the API at the endpoint of the api_endpoint setting, and sets up help
 * on demand.
 */
public class StopanGoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSingleton.getInstance().setEndpoint(getString(R.string.api_endpoint));
    }

    /**
     * Sets up UserVoice with the help site of the uservoice_site setting. It must run before
     * AppHelper.userVoiceShow.
     */
    public void initUV() {
        UserVoice.init(new Config(getString(R.string.uservoice_site)), this);
    }
}
