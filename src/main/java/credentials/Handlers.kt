/*
 * Function types for Play services success, result and task callbacks.
 */
package credentials

typealias PlayServicesSuccessHandler = (Any?) -> Unit

typealias PlayServicesResultHandler = (Any?) -> Unit

typealias PlayServicesTaskHandler = (Any?) -> Unit
