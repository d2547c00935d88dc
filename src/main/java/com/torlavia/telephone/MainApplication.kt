/*
 * Sets up React Native for the application through Expo. The host is built lazily from the package
 * list on first use. onCreate sets the New Architecture release level, loads React Native and then
 * notifies Expo's lifecycle dispatcher. Configuration changes go to the same dispatcher after the
 * superclass call.
 */
package com.torlavia.telephone

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  // Host React Native créé via le factory d'Expo.
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      applicationContext,
      PackageList(this).packages,
    )
  }

  override fun onCreate() {
    super.onCreate()
    // The string "stable" is uppercased to "STABLE" and looked up by name; if no constant matches,
    // valueOf throws IllegalArgumentException and STABLE is used instead.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
