// The app's React Native packages, as React Native's autolinking writes them.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import expo.modules.ExpoModulesPackage;

public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new ExpoModulesPackage()));
  }
}
