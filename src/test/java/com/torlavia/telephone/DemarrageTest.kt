/*
 * Launches the app through its launcher intent and checks what start-up leaves behind: React
 * Native loaded at the stable release level, MainActivity resumed, Actions.module set and
 * EcranVerrouille returning that activity. The two other tests press Back, once with SDK_INT
 * forced to Android 11 (R) and once at the run's default level, and check whether the activity
 * finishes or its task moves to the back. Each launch goes through Appli.lancer, which builds
 * MainActivity and runs its setup.
 */
package com.torlavia.telephone

import android.os.Build
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.appelentrant.Actions
import expo.modules.appelentrant.EcranVerrouille
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Starts the app as Android does: the launcher intent, MainApplication, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
class DemarrageTest {

  private fun lancer(): MainActivity = Appli.lancer().get()

  @Test
  fun demarre() {
    // Cleared first, so the check below proves that this launch set it and not an earlier test in
    // the same JVM.
    Actions.module = null
    val activite = lancer()
    val app = activite.application
    val module = Appli.js

    assertTrue(app is MainApplication)
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.loadedReleaseLevel)
    assertTrue(activite.isResumed)
    assertEquals(0x7f13000d, activite.themeResId)
    assertNotNull(Actions.module)
    assertSame(activite, EcranVerrouille.courante())
    println(
      "${app.javaClass.simpleName}: React Native loaded (${DefaultNewArchitectureEntryPoint.loadedReleaseLevel}); " +
        "${activite.javaClass.simpleName} resumed with AppTheme (0x${Integer.toHexString(activite.themeResId)}); " +
        "module ${module.name} created"
    )
  }

  @Test
  fun retourAndroid11EtMoinsMetEnArrierePlan() {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    val activite = lancer()
    activite.onBackPressed()
    assertFalse(activite.isFinishing)
    assertTrue(shadowOf(activite).isTaskMovedToBack)
  }

  @Test
  fun retourAndroid12EtPlusTermine() {
    val activite = lancer()
    activite.onBackPressed()
    assertTrue(activite.isFinishing)
  }
}
