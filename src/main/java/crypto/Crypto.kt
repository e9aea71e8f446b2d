/*
 * Names Tink's AEAD interface. It looks up, through Tink's KmsClients registry, the client
 * registered for a key URI, and that client then supplies the remote AEAD for the URI.
 */
package crypto

import com.google.crypto.tink.KmsClient
import com.google.crypto.tink.KmsClients

typealias AeadPrimitive = com.google.crypto.tink.Aead

/**
 * What a key's parameters are: all of the key but its secret.
 */
interface KeyParams

/**
 * The KMS client that Tink's registered clients hold for a key URI.
 */
class KmsClientRegistry private constructor(private val client: KmsClient) {

    fun aeadFor(uri: String): AeadPrimitive = client.getAead(uri)

    companion object {
        @JvmStatic
        fun get(uri: String) = KmsClientRegistry(KmsClients.get(uri))
    }
}
