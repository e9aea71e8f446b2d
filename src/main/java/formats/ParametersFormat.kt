/*
 * Names Tink's proto serialization format for key parameters.
 */
package formats

typealias ParametersFormat = com.google.crypto.tink.TinkProtoParametersFormat
