/*
 * Stand-in for Expo's module runtime: the app context that modules read, the autolinking list's
 * interface, and the holder that runs a module's definition for the JavaScript.
 */
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

import com.facebook.react.NativeModule
import com.facebook.react.ReactApplicationContext
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AppContext(private val host: ReactApplicationContext) {
  val reactContext: Context? get() = host
  val currentActivity: Activity? get() = host.currentActivity
}

interface ModulesProvider {
  fun getPackageList(): List<Package>
  fun getModulesList(): List<Class<out Module>>
}

class ModuleHolder(module: Module, appContext: AppContext) : NativeModule {
  private val definition: ModuleDefinition
  private val listeners = HashMap<String, MutableList<(Any?) -> Unit>>()

  init {
    module.appContext = appContext
    module.holder = this
    definition = module.definition()
    definition.onCreate?.invoke()
  }

  override val name get() = definition.name

  override fun call(function: String, vararg args: Any?): Any? =
    definition.functions.getValue(function)(args.toList())

  override fun addListener(event: String, listener: (Any?) -> Unit): () -> Unit {
    require(event in definition.events) { "$name has no event $event" }
    val list = listeners.getOrPut(event) { mutableListOf() }
    list += listener
    if (list.size == 1) definition.onStartObserving[event]?.invoke()
    return { if (list.remove(listener) && list.isEmpty()) definition.onStopObserving[event]?.invoke() }
  }

  /**
   * Listeners run at once on the calling thread, unlike Expo, where sendEvent reaches JavaScript
   * listeners on the JavaScript thread.
   */
  fun emit(event: String, body: Any?) = listeners[event].orEmpty().toList().forEach { it(body) }

  override fun invalidate() {
    definition.onDestroy?.invoke()
  }
}
