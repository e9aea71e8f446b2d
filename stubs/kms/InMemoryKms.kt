// Stand-in for a KMS server: it keeps one AES-GCM key for each key URI under memory-kms:// that it
// is asked for, in memory.
package kms

import com.google.crypto.tink.Aead
import com.google.crypto.tink.KmsClient
import com.google.crypto.tink.subtle.AesGcmJce
import com.google.crypto.tink.subtle.Random
import java.security.GeneralSecurityException

class InMemoryKms : KmsClient {
    private val keys = HashMap<String, Aead>()

    override fun doesSupport(keyUri: String?) = keyUri?.startsWith(PREFIX) == true

    /**
     * Ignores the path, unlike Tink's cloud KMS clients, which load credentials from that file.
     */
    override fun withCredentials(credentialPath: String?) = this

    override fun withDefaultCredentials() = this

    @Synchronized
    override fun getAead(keyUri: String?): Aead {
        if (!doesSupport(keyUri)) throw GeneralSecurityException("this KMS has no key $keyUri")
        return keys.getOrPut(keyUri!!) { AesGcmJce(Random.randBytes(32)) }
    }

    companion object {
        const val PREFIX = "memory-kms://"
    }
}
