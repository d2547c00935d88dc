package com.torlavia.telephone

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

  /*
   * Retour quand il n'y a plus rien à dépiler :
   *   - Android 11 et moins : l'activité est mise en arrière-plan avec
   *     moveTaskToBack(false) plutôt que détruite ; si c'est impossible, on
   *     retombe sur le comportement par défaut.
   *   - Android 12+ : comportement par défaut.
   */
  override fun invokeDefaultOnBackPressed() {
    // On Android 11 and below, back on the last screen moves the task to the background, so the
    // activity and its React instance stay alive.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { // R = Android 11
      // moveTaskToBack(false) only succeeds when this activity is the root of its task; otherwise
      // the default handling runs.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }

  // L'état sauvegardé n'est pas transmis : l'activité repart toujours de zéro.
  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so the window is built with it.
    setTheme(R.style.AppTheme);
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
}
