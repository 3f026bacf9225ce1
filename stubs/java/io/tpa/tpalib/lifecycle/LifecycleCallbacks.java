// Stand-in for the reporting SDK's activity lifecycle callbacks (not served): the activity events
// the SDK's parts follow, handed on by Lifecycle.
package io.tpa.tpalib.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public interface LifecycleCallbacks {

    void onActivityCreated(Activity activity, Bundle bundle);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle bundle);
}
