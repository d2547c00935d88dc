package expo.modules.appelentrant

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import expo.modules.core.interfaces.ReactActivityLifecycleListener

/**
 * Traite les intentions venues des notifications (appel entrant, clics dans le
 * tiroir) et les relaie vers le module JS via `Actions`, qui les garde tant que
 * le JavaScript n'écoute pas.
 */
class EcouteurActivite : ReactActivityLifecycleListener {

  override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    EcranVerrouille.suivre(activity)
    // A cold start from a notification carries the action in the launch intent, so it is handled
    // here as well as in onNewIntent.
    traiter(activity, activity.intent)
  }

  override fun onResume(activity: Activity) {
    // L'activité redevient active : c'est la cible des prochaines intentions.
    EcranVerrouille.suivre(activity)
  }

  override fun onNewIntent(intent: Intent?): Boolean {
    // onNewIntent gives no activity, so the one last recorded by suivre is used; it is null once
    // that activity has been collected.
    traiter(EcranVerrouille.courante(), intent)
    return false
  }

  private fun traiter(activity: Activity?, intent: Intent?) {
    if (intent == null) return
    when (intent.action) {
      NotificationAppel.ACTION_OUVRIR, NotificationAppel.ACTION_DECROCHER -> {
        // Without a uuid the intent is left untouched.
        val uuid = intent.getStringExtra(NotificationAppel.EXTRA_UUID) ?: return
        // Montre l'activité par-dessus l'écran de verrouillage.
        if (activity != null) EcranVerrouille.montrer(activity)
        if (intent.action == NotificationAppel.ACTION_DECROCHER) {
          // Retire la notification d'appel puis signale le décrochage.
          if (activity != null) NotificationAppel.masquer(activity, uuid)
          Actions.emettre("decrocher", uuid)
        }
        // L'intention est neutralisée pour ne pas être traitée deux fois.
        intent.action = Intent.ACTION_MAIN
        intent.removeExtra(NotificationAppel.EXTRA_UUID)
      }
      NotificationsAppli.ACTION_OUVRIR_ECRAN, NotificationsAppli.ACTION_RAPPELER -> {
        val numero = intent.getStringExtra(NotificationsAppli.EXTRA_NUMERO)
        // Falls back to the missed-calls screen when the intent names none.
        val ecran = intent.getStringExtra(NotificationsAppli.EXTRA_ECRAN) ?: "manques"
        if (intent.action == NotificationsAppli.ACTION_RAPPELER) {
          // « Rappeler » efface les notifications d'appels manqués.
          if (activity != null) {
            NotificationsAppli.effacer(activity, "manque")
          }
          // Only "Rappeler" passes the number on; a plain click never does.
          Actions.ouvrir("rappeler", numero)
        } else {
          // Clic sur la notification : on ouvre l'écran, sans rien effacer.
          Actions.ouvrir(ecran, null)
        }
        // Neutralised like the call intent, so it is not handled twice.
        intent.action = Intent.ACTION_MAIN
        intent.removeExtra(NotificationsAppli.EXTRA_NUMERO)
        intent.removeExtra(NotificationsAppli.EXTRA_ECRAN)
      }
    }
  }
}
