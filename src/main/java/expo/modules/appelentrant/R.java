package expo.modules.appelentrant;

public final class R {
  private R() {}
}
