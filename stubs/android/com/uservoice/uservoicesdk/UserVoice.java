// Stand-in for UserVoice's SDK (not served by any registry): launching opens the configured help
// site with an ACTION_VIEW intent instead of UserVoice's own screens.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice {
    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchUserVoice(Context context) {
        if (config == null) throw new IllegalStateException("UserVoice.init was not called");
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + config.getSite())));
    }
}
