// Stand-in for the parts of Firestore that the callbacks name; Firestore itself is not served.
package com.google.firebase.firestore

import com.google.firebase.firestore.pipeline.Stage

object RealtimePipeline {
    /** The pipeline's step for [stage]. */
    @JvmStatic
    fun a(stage: Stage) = listOf("RealtimePipeline.a", stage)
}

/**
 * How far the loading of a bundle has come.
 */
class LoadBundleTaskProgress

fun interface OnProgressListener<T> {
    fun onProgress(progress: T)
}
