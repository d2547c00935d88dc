// Stand-in for React Native's new-architecture defaults.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE

  var fabricEnabled: Boolean = false
    private set

  /** The release level that React Native was loaded with; null before it is loaded. */
  var loadedReleaseLevel: ReleaseLevel? = null
    private set

  fun load() {
    loadedReleaseLevel = releaseLevel
    fabricEnabled = true
  }
}

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
