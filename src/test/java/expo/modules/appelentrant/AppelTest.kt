/*
 * Tests the incoming-call half of the AppelEntrant module, called as the JavaScript would through
 * js.call and onAction listeners. afficher posts the call notification, and bouton picks one of
 * its buttons by the action of the intent it wraps. envoyer fires that PendingIntent as the system
 * would and returns the activity intent, which reaches MainActivity through newIntent or a fresh
 * launch. The checks read the notifications, the events and the activity's lock-screen flags.
 */
package expo.modules.appelentrant

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.torlavia.telephone.Appli.app
import com.torlavia.telephone.Appli.ecouter
import com.torlavia.telephone.Appli.envoyer
import com.torlavia.telephone.Appli.hote
import com.torlavia.telephone.Appli.js
import com.torlavia.telephone.Appli.lancer
import com.torlavia.telephone.Appli.notifications
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The incoming call: its notification, Décrocher, Refuser, the end of the call, permissions and settings. */
@RunWith(RobolectricTestRunner::class)
class AppelTest {

  /**
   * Destroying the host invalidates every module and empties its list, so the next test's launch
   * creates fresh modules.
   */
  @After
  fun arreter() = hote.destroy()

  /**
   * Looks the call notification up with the uuid's hashCode as its id; this gives null once the
   * notification is cancelled.
   */
  private fun notification(uuid: String): Notification? = shadowOf(notifications).getNotification(uuid.hashCode())

  private fun afficher(uuid: String): Notification {
    js.call("afficher", uuid, "Alice", "Appel entrant", "Décrocher", "Refuser", "Appels")
    return notification(uuid)!!
  }

  /**
   * Matches the action saved in each button's PendingIntent, so the order of the buttons does not
   * matter; first throws when no button has that action.
   */
  private fun bouton(notification: Notification, action: String) =
    notification.actions.first { shadowOf(it.actionIntent).savedIntent.action == action }.actionIntent

  @Test
  fun afficherPuisMasquer() {
    lancer()
    val n = afficher("u1")
    assertEquals(NotificationAppel.CANAL, n.channelId)
    assertNotEquals(0, n.flags and Notification.FLAG_ONGOING_EVENT)
    assertNotEquals(0, n.flags and Notification.FLAG_INSISTENT)
    assertNotNull(n.fullScreenIntent)
    assertEquals(Notification.CallStyle::class.java.name, n.extras.getString(Notification.EXTRA_TEMPLATE))
    js.call("masquer", "u1")
    assertNull(notification("u1"))
  }

  @Test
  fun decrocherActiviteOuvertePuisFinAppel() {
    val activite = lancer()
    val recus = mutableListOf<Any?>()
    ecouter("onAction", recus)
    // This is the foreground path: the intent that Décrocher starts goes to the activity that is
    // already open.
    activite.newIntent(envoyer(bouton(afficher("u2"), NotificationAppel.ACTION_DECROCHER)))
    assertTrue(shadowOf(activite.get()).showWhenLocked)
    assertTrue(shadowOf(activite.get()).turnScreenOn)
    assertNull(notification("u2"))
    assertEquals(listOf(mapOf("action" to "decrocher", "uuid" to "u2")), recus)

    // finAppel must clear both lock-screen flags that Décrocher set.
    js.call("finAppel")
    assertFalse(shadowOf(activite.get()).showWhenLocked)
    assertFalse(shadowOf(activite.get()).turnScreenOn)
  }

  @Test
  fun decrocherAuDemarrageAttendLEcoute() {
    val premiere = lancer()
    val decrocher = bouton(afficher("u3"), NotificationAppel.ACTION_DECROCHER)
    // With the first activity destroyed, the Décrocher intent starts a fresh activity instead of
    // arriving through newIntent.
    premiere.pause().stop().destroy()
    val activite = lancer(envoyer(decrocher)!!)
    assertTrue(shadowOf(activite.get()).showWhenLocked)
    assertNull(notification("u3"))

    val recus = mutableListOf<Any?>()
    // Both listeners add to the same list, so the single entry below shows that the waiting event
    // is delivered once, and not again when listening starts a second time.
    ecouter("onAction", recus)()
    ecouter("onAction", recus)
    assertEquals(listOf(mapOf("action" to "decrocher", "uuid" to "u3")), recus)
  }

  @Test
  fun ouvrirMontreSansRienEnvoyerEtSansUuidRienNeSePasse() {
    val activite = lancer()
    val recus = mutableListOf<Any?>()
    ecouter("onAction", recus)
    // A Décrocher intent without a uuid extra must leave the activity's flags untouched and send
    // nothing.
    val sansUuid = Intent(NotificationAppel.ACTION_DECROCHER)
    activite.newIntent(sansUuid)
    assertEquals(NotificationAppel.ACTION_DECROCHER, sansUuid.action)
    assertFalse(shadowOf(activite.get()).showWhenLocked)

    // Tapping the notification body shows the activity over the lock screen, but it keeps the
    // notification and sends no event.
    activite.newIntent(envoyer(afficher("u4").contentIntent))
    assertTrue(shadowOf(activite.get()).showWhenLocked)
    assertNotNull(notification("u4"))
    assertEquals(emptyList<Any?>(), recus)
  }

  @Test
  fun refuser() {
    lancer()
    val recus = mutableListOf<Any?>()
    ecouter("onAction", recus)
    envoyer(bouton(afficher("u5"), NotificationAppel.ACTION_REFUSER))
    assertNull(notification("u5"))
    assertEquals(listOf(mapOf("action" to "refuser", "uuid" to "u5")), recus)
  }

  @Test
  fun finAppelSansActiviteCouranteSeRabatSurLaDerniere() {
    val activite = lancer()
    activite.newIntent(envoyer(afficher("u6").contentIntent))
    // Once destroyed, the activity is no longer current, so finAppel has to fall back on the last
    // activity to clear its flag.
    activite.pause().stop().destroy()
    js.call("finAppel")
    assertFalse(shadowOf(activite.get()).showWhenLocked)
  }

  @Test
  fun finAppelSansAucuneActiviteNeFaitRien() {
    lancer().pause().stop().destroy()
    // courante() may keep returning the destroyed activity until it is collected, so System.gc()
    // is requested up to 50 times while it is non-null.
    repeat(50) { if (EcranVerrouille.courante() != null) System.gc() }
    assertNull(EcranVerrouille.courante())
    assertNull(js.call("finAppel"))
  }

  @Test
  fun autorisations() {
    lancer()
    assertEquals(true, js.call("peutNotifier"))
    shadowOf(notifications).setNotificationsEnabled(false)
    assertEquals(false, js.call("peutNotifier"))
    shadowOf(notifications).setNotificationsEnabled(true)
    // Notifications are allowed again, but the call channel now has IMPORTANCE_NONE, which must
    // also make peutNotifier false.
    notifications.createNotificationChannel(
      NotificationChannel(NotificationAppel.CANAL, "Appels", NotificationManager.IMPORTANCE_NONE)
    )
    assertEquals(false, js.call("peutNotifier"))

    assertEquals(notifications.canUseFullScreenIntent(), js.call("peutPleinEcran"))
    // With SDK_INT forced to TIRAMISU, peutPleinEcran must answer true; the line before only
    // compares it with the manager's own answer.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.TIRAMISU)
    assertEquals(true, js.call("peutPleinEcran"))
  }

  @Test
  fun reglages() {
    lancer()
    js.call("ouvrirReglagePleinEcran")
    val pleinEcran = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, pleinEcran.action)
    assertEquals("package:${app.packageName}", pleinEcran.dataString)
    assertNotEquals(0, pleinEcran.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

    js.call("ouvrirReglageNotifications")
    val reglage = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, reglage.action)
    assertEquals(app.packageName, reglage.getStringExtra(Settings.EXTRA_APP_PACKAGE))
  }

  @Test
  fun reglageIntrouvableOuvreLesDetailsDeLAppli() {
    lancer()
    val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${app.packageName}"))
    shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply {
      activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Details" }
    })
    // Starting an intent that nothing resolves now throws, so only the app-details screen
    // registered above can open.
    shadowOf(app).checkActivities(true)
    js.call("ouvrirReglageNotifications")
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
  }
}
