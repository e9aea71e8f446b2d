// Stand-in for the Firebase Auth plugin's error mapping, whose class has an obfuscated name.
package android.support.v4.media.session

import app.webview.PigeonError

object a_2 {
    /**
     * The plugin error for [exception]: its class as the code and its message.
     */
    fun K(exception: Exception?) = PigeonError(exception?.javaClass?.simpleName ?: "UNKNOWN", exception?.message ?: "An unknown error occurred", null)
}
