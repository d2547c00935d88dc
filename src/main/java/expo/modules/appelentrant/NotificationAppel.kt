package expo.modules.appelentrant

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.Person

/**
 * Notification d'appel entrant plein écran, au style d'appel natif (CallStyle)
 * quand il peut se construire.
 *
 * « Refuser » passe par un broadcast vers RefusReceiver ; l'ouverture et
 * « Décrocher » relancent l'activité principale avec l'uuid de l'appel.
 */
internal object NotificationAppel {

  /** Identifiant unique de l'appel, porté en extra des intentions. */
  const val EXTRA_UUID = "expo.modules.appelentrant.UUID"

  /**
   * EcouteurActivite compares these strings; renaming one breaks the match with notifications
   * already posted.
   */
  const val ACTION_OUVRIR = "expo.modules.appelentrant.OUVRIR"
  const val ACTION_DECROCHER = "expo.modules.appelentrant.DECROCHER"
  const val ACTION_REFUSER = "expo.modules.appelentrant.REFUSER"

  /**
   * Once a channel exists, its sound, vibration and importance stay as first created; changing
   * them here needs a new channel id.
   */
  const val CANAL = "appels-entrants"

  private const val TAG = "AppelEntrant"

  /** Durée maximale d'affichage de la notification d'appel. */
  private const val DUREE_MAX_MS = 60_000L

  /** Motif de vibration (attente / vibre / pause). */
  private val VIBRATION = longArrayOf(0, 1000, 1000)

  /** Identifiant stable de notification pour cet appel. */
  fun identifiant(uuid: String): Int = uuid.hashCode()

  private fun gestionnaire(context: Context): NotificationManager =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  private fun creerCanal(context: Context, nom: String) {
    // Channels do not exist before Android 8; there, sound and vibration come from the builder.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val canal = NotificationChannel(CANAL, nom, NotificationManager.IMPORTANCE_HIGH).apply {
      setSound(
        Settings.System.DEFAULT_RINGTONE_URI,
        AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build()
      )
      enableVibration(true)
      vibrationPattern = VIBRATION
      lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    }
    // Creating an existing channel again only updates its name, not the settings above.
    gestionnaire(context).createNotificationChannel(canal)
  }

  /** Intent qui relance l'activité principale avec l'action et l'uuid de
   *  l'appel ; null si l'appli n'a pas d'activité de lancement. */
  private fun versActivite(context: Context, action: String, uuid: String, code: Int): PendingIntent? {
    // Null when the package has no launcher activity; afficher then shows nothing.
    val intention = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
    intention.action = action
    intention.putExtra(EXTRA_UUID, uuid)
    // Activité déjà au sommet : elle reçoit l'intention via onNewIntent.
    intention.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    // FLAG_IMMUTABLE is required from Android 12; FLAG_UPDATE_CURRENT refreshes the uuid extra
    // when a request code is reused.
    return PendingIntent.getActivity(
      context, code, intention,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun afficher(
    context: Context,
    uuid: String,
    titre: String,
    texte: String,
    decrocher: String,
    refuser: String,
    nomCanal: String
  ) {
    creerCanal(context, nomCanal)
    val id = identifiant(uuid)

    // If either activity intent is missing, no notification is shown at all.
    val ouverture = versActivite(context, ACTION_OUVRIR, uuid, id) ?: return
    val decrocheur = versActivite(context, ACTION_DECROCHER, uuid, id + 1) ?: return
    // « Refuser » passe par un broadcast vers RefusReceiver, pas par l'activité.
    val refusIntent = Intent(context, RefusReceiver::class.java)
      .setAction(ACTION_REFUSER)
      .putExtra(EXTRA_UUID, uuid)
    // Request codes id, id + 1 and id + 2 keep the three PendingIntents of one call apart.
    val refus = PendingIntent.getBroadcast(
      context, id + 2, refusIntent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // The builder's sound and vibration only matter before Android 8, where the channel's settings
    // take over. After 60 s the system cancels the notification, which also ends the insistent
    // ringtone.
    val base = NotificationCompat.Builder(context, CANAL)
      .setSmallIcon(android.R.drawable.sym_call_incoming)
      .setContentTitle(titre)
      .setContentText(texte)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
      // Persistante : un appel ne se « ferme » pas d'un glissement de doigt.
      .setOngoing(true)
      .setAutoCancel(false)
      .setOnlyAlertOnce(true) // Ne sonne qu'une fois, même si la notification est mise à jour.
      .setTimeoutAfter(DUREE_MAX_MS)
      .setContentIntent(ouverture)
      .setFullScreenIntent(ouverture, true)
      .setSound(Settings.System.DEFAULT_RINGTONE_URI, AudioManager.STREAM_RING)
      .setVibrate(VIBRATION)

    // Style d'appel natif ; s'il refuse de se construire, on retombe sur des
    // actions simples.
    val notification = try {
      // Any exception while building the call style falls back to two plain actions.
      val appelant = Person.Builder().setName(titre).setImportant(true).build()
      base.setStyle(
        NotificationCompat.CallStyle.forIncomingCall(appelant, refus, decrocheur)
      ).build()
    } catch (e: Exception) {
      Log.w(TAG, "style d'appel indisponible : $e")
      // setStyle(null) drops a style that may have been half applied before the plain actions are
      // added.
      base.setStyle(null)
        .addAction(0, refuser, refus)
        .addAction(0, decrocher, decrocheur)
        .build()
    }
    // Sonnerie répétée tant que la notification reste affichée.
    notification.flags = notification.flags or Notification.FLAG_INSISTENT
    // Un échec d'affichage est seulement journalisé.
    try {
      // A rejected notify, for instance without the permission, is only logged; the caller gets no
      // signal.
      gestionnaire(context).notify(id, notification)
    } catch (e: Exception) {
      Log.w(TAG, "notification d'appel refusée : $e")
    }
  }

  fun masquer(context: Context, uuid: String) {
    gestionnaire(context).cancel(identifiant(uuid))
  }

  /**
   * Vrai si la notification peut s'afficher en plein écran : l'autorisation
   * n'est vérifiée qu'à partir d'Android 14 (API 34) ; avant, c'est toujours vrai.
   */
  fun peutPleinEcran(context: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      // canUseFullScreenIntent only exists from API 34.
      gestionnaire(context).canUseFullScreenIntent()
    } else true

  /** Vrai si les notifications sont autorisées et que le canal d'appels, s'il
   *  existe, n'est pas désactivé (importance différente de IMPORTANCE_NONE). */
  fun peutNotifier(context: Context): Boolean {
    val gestionnaire = gestionnaire(context)
    if (!gestionnaire.areNotificationsEnabled()) return false
    // No channels before Android 8, so the global switch decides alone.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true

    // Canal pas encore créé : rien ne l'a désactivé.
    val canal = gestionnaire.getNotificationChannel(CANAL)
    return canal == null || canal.importance != NotificationManager.IMPORTANCE_NONE
  }
}
