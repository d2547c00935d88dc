/*
 * Stand-in for Expo's part of the host: the React Native package that holds the app's Expo modules,
 * read from the app's autolinking list, the host factory, the application lifecycle dispatcher and
 * the activity delegate wrapper that hands the activity's lifecycle to the packages' listeners.
 */
package expo.modules

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.facebook.react.NativeModule
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplicationContext
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.ModulesProvider

class ExpoModulesPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    val appContext = AppContext(reactContext)
    return provider.getModulesList().map { ModuleHolder(it.getDeclaredConstructor().newInstance(), appContext) }
  }

  companion object {
    private val provider by lazy {
      Class.forName("expo.modules.ExpoModulesPackageList").getDeclaredConstructor().newInstance() as ModulesProvider
    }

    val packageList: List<Package> get() = provider.getPackageList()
  }
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    ReactHost(context, packageList)
}

// The app's Expo packages create no application lifecycle listeners, so there is nothing to hand on.
object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) {}

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}

class ReactActivityDelegateWrapper(
  private val activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
  private val listeners by lazy {
    ExpoModulesPackage.packageList.flatMap { it.createReactActivityLifecycleListeners(activity) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    delegate.onCreate(savedInstanceState)
    listeners.forEach { it.onCreate(activity, savedInstanceState) }
  }

  override fun onResume() {
    delegate.onResume()
    listeners.forEach { it.onResume(activity) }
  }

  override fun onDestroy() = delegate.onDestroy()

  override fun onNewIntent(intent: Intent?): Boolean =
    listeners.map { it.onNewIntent(intent) }.any { it } || delegate.onNewIntent(intent)
}
