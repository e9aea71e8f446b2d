// Stand-in for Firestore's pipeline evaluation functions; Firestore itself is not served. Each
// call names the function it stands for with the arguments it was given.
package com.google.firebase.firestore.pipeline.evaluation

import com.google.firebase.firestore.model.MutableDocument
import kotlin.jvm.functions.Function1

object ArrayKt {
    @JvmStatic fun m(args: List<*>) = listOf("ArrayKt.m", args)
    @JvmStatic fun s(args: List<*>) = listOf("ArrayKt.s", args)
    @JvmStatic fun l(args: List<*>) = listOf("ArrayKt.l", args)
    @JvmStatic fun a(args: List<*>) = listOf("ArrayKt.a", args)
    @JvmStatic fun k(args: List<*>) = listOf("ArrayKt.k", args)
    @JvmStatic fun A(args: List<*>) = listOf("ArrayKt.A", args)
    @JvmStatic fun e(args: List<*>) = listOf("ArrayKt.e", args)
    @JvmStatic fun p(args: List<*>) = listOf("ArrayKt.p", args)
    @JvmStatic fun w(args: List<*>) = listOf("ArrayKt.w", args)
    @JvmStatic fun d(args: List<*>) = listOf("ArrayKt.d", args)
    @JvmStatic fun i(args: List<*>) = listOf("ArrayKt.i", args)
    @JvmStatic fun v(args: List<*>) = listOf("ArrayKt.v", args)
    @JvmStatic fun t(args: List<*>) = listOf("ArrayKt.t", args)
}

object DebugKt {
    @JvmStatic fun a(document: MutableDocument) = listOf("DebugKt.a", document)
    @JvmStatic fun b(args: List<*>) = listOf("DebugKt.b", args)
}

object GenericsKt {
    @JvmStatic fun a(args: List<*>) = listOf("GenericsKt.a", args)
}

object LogicalKt {
    @JvmStatic fun g(args: List<*>) = listOf("LogicalKt.g", args)
    @JvmStatic fun h(args: List<*>) = listOf("LogicalKt.h", args)
    @JvmStatic fun e(args: List<*>) = listOf("LogicalKt.e", args)
    @JvmStatic fun f(args: List<*>) = listOf("LogicalKt.f", args)

    /** Evaluates [document] with [evaluate]. */
    @JvmStatic fun b(evaluate: Function1<Any?, Any?>, document: MutableDocument) = listOf("LogicalKt.b", evaluate(document))
    @JvmStatic fun d(evaluate: Function1<Any?, Any?>, document: MutableDocument) = listOf("LogicalKt.d", evaluate(document))
}

object MapsKt {
    @JvmStatic fun b(args: List<*>) = listOf("MapsKt.b", args)
}
