package com.torlavia.telephone

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import com.facebook.react.NativeModule
import com.facebook.react.ReactApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app started as Android starts it, and the module as the JavaScript reaches it. */
object Appli {
  val app get() = RuntimeEnvironment.getApplication()
  val notifications get() = app.getSystemService(NotificationManager::class.java)!!
  val hote get() = (app as ReactApplication).reactHost
  val js: NativeModule get() = hote.requireNativeModule("AppelEntrant")

  fun lancer(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

  /** Sends a PendingIntent as the system does; for an activity, gives the intent Android delivers. */
  fun envoyer(intent: PendingIntent): Intent? {
    intent.send()
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(app).nextStartedActivity
  }

  fun ecouter(evenement: String, recus: MutableList<Any?>) = js.addListener(evenement) { recus += it }
}
