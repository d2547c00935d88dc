package expo.modules.appelentrant

/**
 * Pont entre la notification d'appel (boutons « Décrocher » / « Refuser ») et le
 * module JS. Si le module est là et que le JavaScript écoute, l'action lui est
 * envoyée directement ; sinon elle est mise de côté et délivrée par `vider()`.
 */
internal object Actions {

  /**
   * Volatile so a module set on one thread is seen by the others without taking the lock.
   */
  @Volatile var module: AppelEntrantModule? = null

  /** Vrai quand le JavaScript est prêt à recevoir les actions en direct. */
  @Volatile var ecoute: Boolean = false

  /** Une seule action mémorisée : la dernière tape l'emporte. */
  private var enAttente: Pair<String, String>? = null

  /**
   * Synchronized with vider, so an action cannot be stored between vider reading the slot and
   * clearing it.
   */
  @Synchronized
  fun emettre(action: String, uuid: String) {
    val mod = module
    if (mod != null && ecoute) mod.envoyer(action, uuid)
    else enAttente = action to uuid
  }

  /** Délivre l'action mise de côté, s'il y en a une et que le module est là. */
  @Synchronized
  fun vider() {
    val attente = enAttente ?: return
    // Without a module the action stays stored; vider does not check ecoute.
    val mod = module ?: return
    // Cleared before sending, so one action is never delivered twice.
    enAttente = null
    mod.envoyer(attente.first, attente.second)
  }

  /**
   * Ouverture d'écran demandée : « Rappeler » sur la notification d'appel
   * manqué, ou un clic sur une notification. Relayée directement si le
   * JavaScript écoute, sinon gardée jusqu'à `prendreOuverture()`.
   */
  private var ouverture: Map<String, String>? = null

  /** Vrai quand le JavaScript est prêt à recevoir les ouvertures d'écran en direct. */
  @Volatile var ecouteOuverture: Boolean = false

  @Synchronized
  fun ouvrir(ecran: String, numero: String?) {
    val donnees = buildMap {
      put("ecran", ecran)
      // An empty number is left out, so JS gets no "numero" key rather than an empty string.
      if (!numero.isNullOrEmpty()) put("numero", numero)
    }
    val mod = module
    // As in emettre, a newer request replaces an older stored one.
    if (mod != null && ecouteOuverture) mod.envoyerOuverture(donnees)
    else ouverture = donnees
  }

  /** Récupère (une seule fois) l'ouverture d'écran mise de côté. */
  @Synchronized
  fun prendreOuverture(): Map<String, String>? {
    val o = ouverture
    ouverture = null
    return o
  }
}
