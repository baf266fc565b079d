// Stand-in for the push service's core initializer (placeholder package external.services.core): the
// push backend is not reachable, so there is nothing to set up.
package external.services.core;

import android.content.Context;

public class ServiceInitializer {
    public static void initialize(Context context) {
    }
}
