// Stand-in for Firestore's document model; Firestore itself is not served.
package com.google.firebase.firestore.model

/**
 * Empty here; Firestore's holds a key, version and document data.
 */
class MutableDocument
