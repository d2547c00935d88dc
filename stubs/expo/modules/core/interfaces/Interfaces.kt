// Stand-in for Expo's package interfaces.
package expo.modules.core.interfaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Unlike Expo's listener, this stub has no pause or destroy callbacks.
 */
interface ReactActivityLifecycleListener {
  fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

  fun onResume(activity: Activity) {}

  fun onNewIntent(intent: Intent?): Boolean = false
}

interface Package {
  fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> =
    emptyList()
}
