/*
 * Stand-in for React Native's host. The real one runs the JavaScript in an engine loaded from
 * native libraries that the JVM cannot load; this one keeps the host's part that the app meets: the
 * application's host, the native modules of its packages, the current activity, and the calls and
 * event listeners through which a caller playing the JavaScript reaches a module.
 */
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

/** A native module as the JavaScript sees it. */
interface NativeModule {
  val name: String
  fun call(function: String, vararg args: Any?): Any?
  /** The returned function removes the listener. */
  fun addListener(event: String, listener: (Any?) -> Unit): () -> Unit
  fun invalidate()
}

/** The application context that modules get, with the activity in the foreground. */
class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
}

class ReactHost(context: Context, private val packages: List<ReactPackage>) {
  val reactContext = ReactApplicationContext(context)
  private var modules: List<NativeModule> = emptyList()

  /** Starts the React instance: the packages' native modules are created. */
  fun start() {
    if (modules.isEmpty()) modules = packages.flatMap { it.createNativeModules(reactContext) }
  }

  fun destroy() {
    modules.forEach { it.invalidate() }
    modules = emptyList()
  }

  /** What `requireNativeModule(name)` gives the JavaScript. */
  fun requireNativeModule(name: String): NativeModule = modules.first { it.name == name }
}

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {
    DefaultNewArchitectureEntryPoint.load()
  }
}

open class ReactActivityDelegate(private val activity: Activity, mainComponentName: String?) {
  private val reactHost get() = (activity.application as ReactApplication).reactHost

  open fun onCreate(savedInstanceState: Bundle?) = reactHost.start()

  open fun onResume() {
    reactHost.reactContext.currentActivity = activity
  }

  open fun onDestroy() {
    val context = reactHost.reactContext
    if (context.currentActivity === activity) context.currentActivity = null
  }

  open fun onNewIntent(intent: Intent?): Boolean = false
}
