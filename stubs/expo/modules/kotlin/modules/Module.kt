/*
 * Stand-in for Expo's module API: a module, and the definition that it gives, whose functions take
 * the JavaScript's arguments, a record from an object.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

abstract class Module {
  lateinit var appContext: AppContext
  internal var holder: ModuleHolder? = null

  abstract fun definition(): ModuleDefinition

  // Functions with arguments are found after the definition's own zero-argument Function, so that a
  // lambda without parameters is not ambiguous.
  inline fun <reified P0, R> ModuleDefinition.Function(name: String, crossinline body: (P0) -> R) {
    functions[name] = { a -> body(arg(a, 0)) }
  }

  inline fun <reified P0, reified P1, R> ModuleDefinition.Function(name: String, crossinline body: (P0, P1) -> R) {
    functions[name] = { a -> body(arg(a, 0), arg(a, 1)) }
  }

  inline fun <reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, R> ModuleDefinition.Function(
    name: String,
    crossinline body: (P0, P1, P2, P3, P4, P5) -> R,
  ) {
    functions[name] = { a -> body(arg(a, 0), arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4), arg(a, 5)) }
  }

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    holder?.emit(name, body)
  }
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  val events = HashSet<String>()
  var onCreate: (() -> Unit)? = null
    private set
  var onDestroy: (() -> Unit)? = null
    private set
  val onStartObserving = HashMap<String, () -> Unit>()
  val onStopObserving = HashMap<String, () -> Unit>()
  val functions = HashMap<String, (List<Any?>) -> Any?>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun OnStartObserving(event: String, body: () -> Unit) {
    onStartObserving[event] = body
  }

  fun OnStopObserving(event: String, body: () -> Unit) {
    onStopObserving[event] = body
  }

  fun <R> Function(name: String, body: () -> R) {
    functions[name] = { body() }
  }

  inline fun <reified T> arg(args: List<Any?>, index: Int): T = convert(args[index], T::class.java) as T

  /** A JavaScript object becomes a record: its @Field fields take the values of the same keys. */
  fun convert(value: Any?, type: Class<*>): Any? {
    if (value !is Map<*, *> || !Record::class.java.isAssignableFrom(type)) return value
    val record = type.getDeclaredConstructor().newInstance()
    for (field in type.declaredFields) {
      if (!field.isAnnotationPresent(Field::class.java) || !value.containsKey(field.name)) continue
      val v = value[field.name]
      field.isAccessible = true
      field.set(record, when (field.type) {
        Int::class.javaPrimitiveType -> (v as Number).toInt()
        Double::class.javaPrimitiveType -> (v as Number).toDouble()
        else -> v
      })
    }
    return record
  }
}
