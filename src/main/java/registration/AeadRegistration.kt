/*
 * Ties Tink's AEAD registration to the companion's initialization; the private constructor keeps
 * INSTANCE the only object.
 */
package registration

import com.google.crypto.tink.aead.AeadConfig

/**
 * Tink's AEAD key managers and formats, registered once when INSTANCE is first read.
 */
class AeadRegistration private constructor() {
    companion object {
        @JvmField
        val INSTANCE = AeadRegistration().also { AeadConfig.register() }
    }
}
