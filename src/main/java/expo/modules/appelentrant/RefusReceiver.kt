package expo.modules.appelentrant

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// « Refuser » sur la notification d'appel : la notification est retirée et le
// refus est relayé vers le module JS via `Actions`.
class RefusReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val uuid = intent.getStringExtra(NotificationAppel.EXTRA_UUID) ?: return
    NotificationAppel.masquer(context, uuid)
    Actions.emettre("refuser", uuid)
  }
}
