// The app's Expo packages and modules, as Expo's autolinking writes them.
package expo.modules;

import java.util.Arrays;
import java.util.List;

import expo.modules.core.interfaces.Package;
import expo.modules.kotlin.ModulesProvider;
import expo.modules.kotlin.modules.Module;

/**
 * Expo's package loads this class by name through reflection, so this name and its no-argument
 * constructor must stay as they are.
 */
public class ExpoModulesPackageList implements ModulesProvider {
  @Override
  public List<Package> getPackageList() {
    return Arrays.<Package>asList(new expo.modules.appelentrant.AppelEntrantPackage());
  }

  @Override
  public List<Class<? extends Module>> getModulesList() {
    // These are classes, not instances: each one is instantiated whenever the host creates its
    // native modules.
    return Arrays.<Class<? extends Module>>asList(expo.modules.appelentrant.AppelEntrantModule.class);
  }
}
