/*
 * Exposes an Expo native module to JavaScript for incoming-call notifications, ordinary
 * notifications and the Android settings screens that grant their permissions. Each JS function
 * resolves the React context and hands the work to NotificationsAppli, NotificationAppel or
 * EcranVerrouille. Actions keeps a reference to the live module and flags saying whether JS is
 * observing onAction or onOuverture. Taps that happen outside JS reach listeners through envoyer
 * and envoyerOuverture.
 */
package expo.modules.appelentrant

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AppelEntrantModule : Module() {

  override fun definition() = ModuleDefinition {
    Name("AppelEntrant")

    Events("onAction", "onOuverture")

    // Actions garde une référence au module vivant pour lui relayer les taps.
    OnCreate { Actions.module = this@AppelEntrantModule }
    OnDestroy {
      // The identity check keeps a newer instance, already registered by its own OnCreate, from
      // being unregistered when an older instance is destroyed.
      if (Actions.module === this@AppelEntrantModule) {
        Actions.module = null
        Actions.ecoute = false
        Actions.ecouteOuverture = false
      }
    }

    OnStartObserving("onAction") {
      // Réarmer l'écoute, puis vider la file des actions en attente.
      Actions.ecoute = true
      Actions.vider()
    }
    OnStopObserving("onAction") { Actions.ecoute = false }

    OnStartObserving("onOuverture") { Actions.ecouteOuverture = true }
    OnStopObserving("onOuverture") { Actions.ecouteOuverture = false }

    Function("creerCanaux") { nomManques: String, nomMessagerie: String ->
      NotificationsAppli.creerCanaux(contexte(), nomManques, nomMessagerie)
    }

    // ContenuNotification arrives as a record from JS, and its fields are passed by position, so
    // their order must match the parameters of NotificationsAppli.notifier.
    Function("notifier") { genre: String, contenu: ContenuNotification ->
      NotificationsAppli.notifier(
        contexte(),
        genre,
        contenu.titre,
        contenu.texte,
        contenu.lignes,
        contenu.nombre,
        contenu.quand,
        contenu.rappeler,
        contenu.libelleRappeler
      )
    }

    Function("effacerNotification") { genre: String ->
      NotificationsAppli.effacer(contexte(), genre)
    }

    Function("effaceeLe") { genre: String ->
      NotificationsAppli.effaceeLe(contexte(), genre)
    }

    // Consomme l'ouverture en attente retenue par Actions.
    Function("ouvertureEnAttente") {
      Actions.prendreOuverture()
    }

    Function("afficher") { uuid: String, titre: String, texte: String, decrocher: String, refuser: String, nomCanal: String ->
      NotificationAppel.afficher(contexte(), uuid, titre, texte, decrocher, refuser, nomCanal)
    }

    Function("masquer") { uuid: String ->
      NotificationAppel.masquer(contexte(), uuid)
    }

    // Cache l'écran d'appel sur l'activité courante, à défaut sur celle
    // retenue par EcranVerrouille.
    Function("finAppel") {
      val activite = appContext.currentActivity ?: EcranVerrouille.courante()
      // When there is neither a current activity nor one held by EcranVerrouille, nothing is
      // hidden and JS receives no error.
      activite?.let { EcranVerrouille.cacher(it) }
    }

    Function("peutPleinEcran") { NotificationAppel.peutPleinEcran(contexte()) }

    Function("peutNotifier") { NotificationAppel.peutNotifier(contexte()) }

    // À partir d'Android 14, réglage dédié au plein écran ; avant, les détails de l'application.
    Function("ouvrirReglagePleinEcran") {
      val c = contexte()
      val demande =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          Intent(
            Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
            Uri.parse("package:${c.packageName}")
          )
        } else {
          Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${c.packageName}")
          )
        }
      ouvrir(c, demande)
    }

    Function("ouvrirReglageNotifications") {
      val c = contexte()
      val demande =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, c.packageName)
        } else {
          Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${c.packageName}")
          )
        }
      ouvrir(c, demande)
    }
  }

  /**
   * JS listeners of onAction receive a map with exactly two keys, action and uuid.
   */
  fun envoyer(action: String, uuid: String) {
    sendEvent("onAction", mapOf("action" to action, "uuid" to uuid))
  }

  fun envoyerOuverture(ouverture: Map<String, String>) {
    sendEvent("onOuverture", ouverture)
  }

  // Le contexte React, pas l'activité.
  private fun contexte(): Context =
    appContext.reactContext ?: throw Exceptions.ReactContextLost()

  private fun ouvrir(c: Context, intent: Intent) {
    // The context is the React context rather than an Activity, so starting an activity from it
    // needs NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // If the device has no activity for the requested screen, startActivity throws and control
    // falls back to the app details screen. An exception thrown by that fallback is not caught and
    // reaches the JS caller.
    try {
      c.startActivity(intent)
    } catch (e: Exception) {
      // Repli : les réglages de l'application.
      c.startActivity(
        Intent(
          Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
          Uri.parse("package:${c.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      )
    }
  }
}
