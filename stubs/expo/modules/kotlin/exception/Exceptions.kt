// Stand-in for Expo's module exceptions.
package expo.modules.kotlin.exception

class Exceptions {
  class ReactContextLost : IllegalStateException("The React context has been lost")
}
