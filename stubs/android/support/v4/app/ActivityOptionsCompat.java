package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the support library's ActivityOptionsCompat, named by arouter-api's
 * Postcard.withOptionsCompat(); the app passes no options.
 */
public class ActivityOptionsCompat {
    public Bundle toBundle() {
        return null;
    }
}
