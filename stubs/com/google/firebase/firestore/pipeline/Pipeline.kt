// Stand-in for Firestore's pipeline stages; Firestore itself is not served. Each call names what
// it stands for with the arguments it was given.
package com.google.firebase.firestore.pipeline

class Stage

class AliasedExpression

class Ordering

object DefineStage {
    @JvmStatic
    fun a(expression: AliasedExpression) = listOf("DefineStage.a", expression)
}

object SortStage {
    @JvmStatic
    fun b(ordering: Ordering) = listOf("SortStage.b", ordering)
}
