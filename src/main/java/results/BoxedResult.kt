package results

/**
 * The successful outcome [value], as the callbacks of pigeon calls take it.
 */
fun BoxedResult(value: Any?): Result<Any?> = Result.success(value)
