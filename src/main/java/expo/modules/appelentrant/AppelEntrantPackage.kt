package expo.modules.appelentrant

import android.content.Context

import expo.modules.core.interfaces.Package
import expo.modules.core.interfaces.ReactActivityLifecycleListener

// Inscrit l'écouteur du cycle de vie de l'activité, qui traite les intentions
// venues des notifications.
class AppelEntrantPackage : Package {
  /**
   * A new listener for each activity; shared state lives in Actions and EcranVerrouille.
   */
  override fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> =
    listOf(EcouteurActivite())
}
