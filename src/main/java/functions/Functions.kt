/*
 * Short names for a Java Function and for callbacks that take any value.
 */
package functions

typealias ValueFunction<T, R> = java.util.function.Function<T, R>

typealias ValueHandler = (Any?) -> Unit

typealias ValueConsumer = (Any?) -> Unit
