/*
 * Posts, replaces and clears the app's own notifications for missed calls and voicemail messages,
 * keyed by a genre string. The channels must exist on Android 8+ before notifier posts to their
 * ids, so creerCanaux has to run first. Each genre maps to one fixed notification id, so a later
 * notifier call replaces the earlier one and effacer removes it. A tap opens the launcher activity
 * with a screen extra, a swipe-away sends a broadcast to EffaceeReceiver, and per-genre dismissal
 * times are kept in shared preferences.
 */
package expo.modules.appelentrant

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * Notifications propres à l'application : appels manqués et messages du répondeur.
 * Au tapotement, l'appli s'ouvre directement sur l'écran correspondant.
 */
object NotificationsAppli {
  private const val TAG = "AppelEntrant"
  private const val PREFERENCES = "notifications-appli"

  /** Actions / extras des intentions de notification. */
  const val ACTION_OUVRIR_ECRAN = "expo.modules.appelentrant.OUVRIR_ECRAN"
  const val ACTION_RAPPELER = "expo.modules.appelentrant.RAPPELER"
  const val ACTION_EFFACEE = "expo.modules.appelentrant.NOTIFICATION_EFFACEE"
  const val EXTRA_ECRAN = "expo.modules.appelentrant.ECRAN"
  const val EXTRA_NUMERO = "expo.modules.appelentrant.NUMERO"
  const val EXTRA_GENRE = "expo.modules.appelentrant.GENRE"

  /**
   * Any genre other than "message", unknown values included, counts as a missed call; these three
   * helpers must agree so that channel, id and screen stay paired.
   */
  private fun canal(genre: String) = if (genre == "message") "messagerie" else "appels-manques"
  /**
   * These ids are also the PendingIntent request codes, and the call-back action uses id + 10
   * (7011 or 7012) so it stays distinct from the open-screen intent.
   */
  private fun identifiant(genre: String) = if (genre == "message") 7002 else 7001
  private fun ecran(genre: String) = if (genre == "message") "messagerie" else "manques"

  private fun gestionnaire(context: Context): NotificationManager =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /** Crée les canaux de notifications (Android 8+). */
  fun creerCanaux(context: Context, nomManques: String, nomMessagerie: String) {
    // Channels only exist from API 26; older versions ignore the builder's channel id.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    for ((id, nom) in listOf("appels-manques" to nomManques, "messagerie" to nomMessagerie)) {
      val chan = NotificationChannel(id, nom, NotificationManager.IMPORTANCE_DEFAULT).apply {
        setShowBadge(true)
      }
      // Creating a channel whose id already exists only updates its name, so repeating this call
      // is harmless.
      gestionnaire(context).createNotificationChannel(chan)
    }
  }

  /** Construit l'intention qui ouvre l'application au bon écran. */
  private fun versActivite(context: Context, action: String, code: Int, extras: Map<String, String>): PendingIntent? {
    // This is null when the package has no launcher activity, and notifier then posts nothing.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
      ?: return null
    intent.action = action
    extras.forEach { (cle, valeur) -> intent.putExtra(cle, valeur) }
    // SINGLE_TOP delivers the intent to an instance already on top instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    // UPDATE_CURRENT refreshes the extras of a matching PendingIntent, such as a new call-back
    // number, and API 31+ requires an explicit mutability flag.
    return PendingIntent.getActivity(
      context, code, intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  /**
   * Publie (ou met à jour) la notification d'un genre. `texte` = texte court replié ;
   * `lignes` = une ligne par élément, affichées quand il y en a plusieurs ; `nombre` = le
   * total pour la pastille du lanceur ; `quand` = marque de temps (ms) affichée ;
   * `rappeler` = numéro de l'action de rappel.
   */
  fun notifier(
    context: Context,
    genre: String,
    titre: String,
    texte: String,
    lignes: List<String>,
    nombre: Int,
    quand: Double,
    rappeler: String?,
    libelleRappeler: String
  ) {
    val id = identifiant(genre)
    val ouvrir = versActivite(context, ACTION_OUVRIR_ECRAN, id, mapOf(EXTRA_ECRAN to ecran(genre)))
      ?: return
    // This reuses id as the request code, which cannot clash because broadcast and activity
    // PendingIntents are separate.
    val fermeture = PendingIntent.getBroadcast(
      context, id,
      Intent(context, EffaceeReceiver::class.java)
        .setAction(ACTION_EFFACEE).putExtra(EXTRA_GENRE, genre),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val icone = if (genre == "message") android.R.drawable.stat_notify_voicemail else android.R.drawable.stat_notify_missed_call
    val constructeur = NotificationCompat.Builder(context, canal(genre))
      .setSmallIcon(icone)
      .setContentTitle(titre)
      .setContentText(texte)
      .setCategory(if (genre == "message") NotificationCompat.CATEGORY_MESSAGE else NotificationCompat.CATEGORY_MISSED_CALL)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
      .setAutoCancel(true)
      .setOnlyAlertOnce(false)
      .setNumber(nombre)
      .setWhen(quand.toLong())
      .setShowWhen(true)
      .setContentIntent(ouvrir)
      .setDeleteIntent(fermeture)

    // Plusieurs éléments : une ligne par élément.
    if (lignes.size > 1) {
      val vue = NotificationCompat.InboxStyle()
        .setBigContentTitle(titre)
      lignes.forEach { vue.addLine(it) }
      constructeur.setStyle(vue)
    }

    // A null or empty number adds no action, and the action reopens the app with the number
    // instead of dialing.
    if (!rappeler.isNullOrEmpty()) {
      versActivite(context, ACTION_RAPPELER, id + 10, mapOf(EXTRA_NUMERO to rappeler))?.let {
        constructeur.addAction(0, libelleRappeler, it)
      }
    }

    // A failed post is logged and dropped, not thrown to the caller.
    try {
      gestionnaire(context).notify(id, constructeur.build())
    } catch (e: Exception) {
      Log.w(TAG, "notification $genre refusée : $e")
    }
  }

  /** Efface la notification d'un genre. */
  fun effacer(context: Context, genre: String) {
    // Nothing happens if that genre's notification is not showing.
    gestionnaire(context).cancel(identifiant(genre))
  }

  // --- Marques de temps d'effacement ---

  fun effaceeLe(context: Context, genre: String): Double =
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
      .getLong("efface-$genre", 0L).toDouble()

  /**
   * This stores the wall-clock milliseconds under "efface-<genre>" asynchronously, and effaceeLe
   * reads it back, giving 0 if nothing was recorded.
   */
  fun noterEffacee(context: Context, genre: String) {
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
      .putLong("efface-$genre", System.currentTimeMillis())
      .apply()
  }
}
