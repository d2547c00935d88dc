/*
 * Holds notification content sent from JavaScript as an Expo record; each field has a default for
 * when the caller omits it.
 */
package expo.modules.appelentrant

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

// Contenu d'une notification, reçu depuis le JavaScript.
class ContenuNotification : Record {
  @Field var titre: String = ""
  @Field var texte: String = ""
  @Field var lignes: List<String> = emptyList()
  @Field var quand: Double = 0.0
  @Field var nombre: Int = 1
  @Field var libelleRappeler: String = ""
  @Field var rappeler: String? = null
}
