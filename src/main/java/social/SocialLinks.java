package social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;

import com.taltavik.riextensions.utilities.Utility;

public class SocialLinks {

    // Opens the page in the app, falling back to the web page
    public static void openFacebookPage() {
        // Any exception falls back to the web page. That includes ExtensionManager.activity not
        // being an Activity and no installed app handling the fb scheme.
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            ((Activity) ExtensionManager.activity).startActivity(facebookIntent);
        } catch (Exception e) {
            Utility.openUrl("https://www.facebook.com/ExampleStudio");
        }
    }

    // Opens the profile in the app, falling back to the web page
    public static void openTwitterPage() {
        // Same fallback rule as openFacebookPage: any exception from the cast or the launch opens
        // the web URL.
        try {
            ((Activity) ExtensionManager.activity)
                    .startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=ExampleStudio")));
        } catch (Exception e) {
            Utility.openUrl("https://www.twitter.com/ExampleStudio");
        }
    }
}
