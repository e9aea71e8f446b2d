package pigeon

/**
 * Where the outcome of a pigeon call goes.
 */
typealias ReplyCallback = (Result<Any?>) -> Unit
