package expo.modules.appelentrant

import android.app.Activity
import android.os.Build

import java.lang.ref.WeakReference

/**
 * Garde la trace de l'activité courante et la rend visible AU-DESSUS de l'écran
 * de verrouillage.
 *
 * L'activité est mémorisée car `onNewIntent` ne la fournit pas :
 * `EcouteurActivite` la renseigne à chaque `onCreate` et `onResume`.
 */
internal object EcranVerrouille {

  /**
   * Weak, so a destroyed activity is not kept in memory; courante() then returns null.
   */
  private var activite: WeakReference<Activity>? = null

  fun suivre(activity: Activity) {
    activite = WeakReference(activity)
  }

  fun courante(): Activity? = activite?.get()

  /** Affiche l'activité par-dessus l'écran de verrouillage et allume l'écran,
   *  sur le thread UI. */
  fun montrer(activity: Activity) {
    // Window settings are changed on the UI thread; runOnUiThread runs the block at once if
    // already on it.
    activity.runOnUiThread {
      // setShowWhenLocked and setTurnScreenOn exist from API 27; older versions use the window
      // flags instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        activity.setShowWhenLocked(true)
        activity.setTurnScreenOn(true)
      } else {
        @Suppress("DEPRECATION")
        activity.window.addFlags(
          android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
      }
    }
  }

  /** Retire ces réglages (fin d'appel), sur le thread UI. */
  fun cacher(activity: Activity) {
    // Clears exactly what montrer set, by the same split on API 27.
    activity.runOnUiThread {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        activity.setShowWhenLocked(false)
        activity.setTurnScreenOn(false)
      } else {
        @Suppress("DEPRECATION")
        activity.window.clearFlags(
          android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
      }
    }
  }
}
