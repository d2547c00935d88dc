/*
 * Tests the app's missed-call and voicemail notifications through the AppelEntrant module, called
 * as the JavaScript would. notifier sends a genre and a map of fields to the module and reads back
 * the posted notification. The tests check its channel, style and buttons. They fire its content,
 * delete or Rappeler intent through Appli.envoyer, then read the onOuverture events, or the
 * opening that the module keeps while nothing listens.
 */
package expo.modules.appelentrant

import android.app.Notification
import com.torlavia.telephone.Appli.ecouter
import com.torlavia.telephone.Appli.envoyer
import com.torlavia.telephone.Appli.hote
import com.torlavia.telephone.Appli.js
import com.torlavia.telephone.Appli.lancer
import com.torlavia.telephone.Appli.notifications
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's notifications: missed calls and voicemail, their taps, channels and dismissal. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

  @After
  fun arreter() = hote.destroy()

  private fun notifier(genre: String, lignes: List<String>, rappeler: String?): Notification {
    // Numbers are sent as Doubles, as JavaScript numbers arrive: nombre 2.0 must become the count
    // 2, and quand 1000.0 the time 1000 ms.
    js.call(
      "notifier", genre,
      mapOf(
        "titre" to "Titre", "texte" to "Texte", "lignes" to lignes, "nombre" to 2.0, "quand" to 1000.0,
        "libelleRappeler" to "Rappeler", "rappeler" to rappeler,
      )
    )
    // Ids are fixed per genre: 7002 for "message", and 7001 for any other genre, such as "manque".
    return shadowOf(notifications).getNotification(if (genre == "message") 7002 else 7001)
  }

  @Test
  fun creerCanaux() {
    lancer()
    js.call("creerCanaux", "Appels manqués", "Messagerie")
    assertEquals("Appels manqués", notifications.getNotificationChannel("appels-manques").name)
    assertEquals("Messagerie", notifications.getNotificationChannel("messagerie").name)
  }

  @Test
  fun appelsManquesEnBoiteAvecRappeler() {
    lancer()
    val n = notifier("manque", listOf("Alice", "Bob"), "0601020304")
    assertEquals("appels-manques", n.channelId)
    assertEquals("Titre", n.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Texte", n.extras.getString(Notification.EXTRA_TEXT))
    assertEquals(2, n.number)
    assertEquals(1000L, n.`when`)
    assertEquals(Notification.InboxStyle::class.java.name, n.extras.getString(Notification.EXTRA_TEMPLATE))
    assertEquals(listOf("Alice", "Bob"), n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })
    assertEquals("Rappeler", n.actions.single().title)
  }

  @Test
  fun messageSurUneLigneSansRappelerPuisEffacer() {
    lancer()
    // Here a single line and an empty rappeler string must give neither an inbox style nor a
    // button.
    val n = notifier("message", listOf("Alice"), "")
    assertEquals("messagerie", n.channelId)
    assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE))
    assertNull(n.actions)
    js.call("effacerNotification", "message")
    assertNull(shadowOf(notifications).getNotification(7002))
  }

  @Test
  fun effaceeLeDonneLHeureDuBalayage() {
    lancer()
    // 0.0 stands for a genre that has never been swiped away.
    assertEquals(0.0, js.call("effaceeLe", "manque"))
    val avant = System.currentTimeMillis().toDouble()
    envoyer(notifier("manque", emptyList(), null).deleteIntent)
    // The stored time must lie between clock reads taken before and after the swipe, and only the
    // swiped genre gets one.
    assertTrue(js.call("effaceeLe", "manque") as Double in avant..System.currentTimeMillis().toDouble())
    assertEquals(0.0, js.call("effaceeLe", "message"))
  }

  @Test
  fun toucherOuvreLEcranEtRappelerEfface() {
    val activite = lancer()
    val recus = mutableListOf<Any?>()
    ecouter("onOuverture", recus)
    activite.newIntent(envoyer(notifier("message", emptyList(), null).contentIntent))
    val manque = notifier("manque", emptyList(), "0601020304")
    activite.newIntent(envoyer(manque.actions.single().actionIntent))
    assertEquals(listOf(mapOf("ecran" to "messagerie"), mapOf("ecran" to "rappeler", "numero" to "0601020304")), recus)
    // Rappeler also cancels the missed-call notification, id 7001.
    assertNull(shadowOf(notifications).getNotification(7001))
  }

  @Test
  fun ouvertureGardeeQuandPersonneNEcoute() {
    val activite = lancer()
    activite.newIntent(envoyer(notifier("manque", emptyList(), null).contentIntent))
    // With no onOuverture listener, the opening is kept; reading it returns and clears it, so a
    // second read gives null.
    assertEquals(mapOf("ecran" to "manques"), js.call("ouvertureEnAttente"))
    assertNull(js.call("ouvertureEnAttente"))
  }

  @Test
  fun ouvertureGardeeApresRechargementDuJavaScript() {
    val activite = lancer()
    ecouter("onOuverture", mutableListOf())
    // After the reload, the new module has no listener, even though the old one had one, so the
    // tap must be kept for ouvertureEnAttente.
    hote.destroy()
    hote.start()
    activite.newIntent(envoyer(notifier("manque", emptyList(), null).contentIntent))
    assertEquals(mapOf("ecran" to "manques"), js.call("ouvertureEnAttente"))
  }
}
