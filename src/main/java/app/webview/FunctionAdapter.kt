/*
 * Lets one adapter class stand in for several callback shapes: the mode fixed at construction
 * picks how the untyped argument is cast, wrapped or converted.
 */
package app.webview

import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.evaluation.LogicalKt
import core.NumericValue
import kotlin.jvm.functions.Function1
import mapping.EntryMapper
import model.Entry

// Adapts the incoming value according to mode before handing it to callback.
class FunctionAdapter(val callback: Function1<Any?, Any?>, val mode: Int) : Function1<Any?, Any?> {
	override fun invoke(p1: Any?): Any? {
		when (mode) {
			0 -> callback(ResultWrapper(p1 as Result<Any?>))
			// Only modes 1 and 2 return the helper's result; every other mode discards what
			// callback returns and yields Unit.
			1 -> return LogicalKt.b(callback, p1 as MutableDocument)
			2 -> return LogicalKt.d(callback, p1 as MutableDocument)
			3 -> callback(p1 as Int)
			4 -> callback((p1 as NumericValue).value().toDouble())
			else -> callback((p1 as List<*>).map { EntryMapper.convert(it as Entry) })
		}
		return Unit
	}
}
