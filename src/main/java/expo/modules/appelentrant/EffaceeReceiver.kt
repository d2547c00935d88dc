package expo.modules.appelentrant

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Notification de l'appli balayée : l'heure est notée pour `effaceeLe`.
class EffaceeReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val genre = intent.getStringExtra(NotificationsAppli.EXTRA_GENRE) ?: return
    NotificationsAppli.noterEffacee(context, genre)
  }
}
