/*
 * Builds the authenticated ciphers that the key classes wrap. PrefixedAead puts a fixed prefix
 * before whatever its inner AEAD emits and strips it again before decrypting. JceAead turns a JCE
 * Cipher factory and a nonce-to-spec function into an AEAD that prepends a random 12-byte nonce.
 * AesGcmSivCipher and ChaChaCipher combine the two, so their output is prefix, then nonce, then
 * the JCE cipher's output. ChaChaCipher asks its provider for a new Cipher on every message, while
 * AesGcmSivCipher reuses the one that CipherCache keeps for the calling thread.
 */
package aeadimpl

import com.google.crypto.tink.subtle.ChaCha20Poly1305
import com.google.crypto.tink.subtle.Random
import crypto.AeadPrimitive
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Puts [prefix] before each ciphertext of [aead], and takes only ciphertexts that start with it.
 */
open class PrefixedAead(private val aead: AeadPrimitive, private val prefix: ByteArray) : AeadPrimitive {

    /**
     * Kind 2 is Tink's own ChaCha20-Poly1305, which needs no JCE cipher.
     */
    constructor(keyBytes: ByteArray, kind: Int, prefix: ByteArray) : this(
        if (kind == 2) ChaCha20Poly1305(keyBytes) else throw IllegalArgumentException("unknown AEAD kind $kind"), prefix
    )

    override fun encrypt(plaintext: ByteArray, associatedData: ByteArray?): ByteArray = prefix + aead.encrypt(plaintext, associatedData)

    override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray?): ByteArray {
        // A ciphertext shorter than the prefix, or one whose first prefix.size bytes differ, is
        // rejected before the inner AEAD sees it. With a 5-byte prefix a 4-byte input fails here,
        // and an empty prefix lets every input through.
        if (ciphertext.size < prefix.size || !ciphertext.copyOf(prefix.size).contentEquals(prefix)) {
            throw GeneralSecurityException("Decryption failed (OutputPrefix mismatch).")
        }
        return aead.decrypt(ciphertext.copyOfRange(prefix.size, ciphertext.size), associatedData)
    }
}

/**
 * An AEAD on a JCE cipher: a random nonce of [NONCE_SIZE] bytes, then the cipher's output.
 */
class JceAead(private val key: SecretKeySpec, private val cipher: () -> Cipher, private val spec: (ByteArray) -> AlgorithmParameterSpec) : AeadPrimitive {

    override fun encrypt(plaintext: ByteArray, associatedData: ByteArray?): ByteArray {
        // A fresh nonce on each call makes two encryptions of the same plaintext differ. The nonce
        // travels in the clear as the first 12 bytes.
        val nonce = Random.randBytes(NONCE_SIZE)
        return nonce + init(Cipher.ENCRYPT_MODE, nonce, associatedData).doFinal(plaintext)
    }

    override fun decrypt(ciphertext: ByteArray, associatedData: ByteArray?): ByteArray {
        if (ciphertext.size < NONCE_SIZE) throw GeneralSecurityException("ciphertext too short")
        val cipher = init(Cipher.DECRYPT_MODE, ciphertext.copyOf(NONCE_SIZE), associatedData)
        // The cipher reads the ciphertext in place from offset 12, so a 40-byte input decrypts its
        // last 28 bytes without a copy.
        return cipher.doFinal(ciphertext, NONCE_SIZE, ciphertext.size - NONCE_SIZE)
    }

    /**
     * Each call gets a Cipher from the factory and initialises it again with the key and this
     * nonce, so no state carries over from the previous message. Associated data is added after
     * init and before doFinal.
     */
    private fun init(mode: Int, nonce: ByteArray, associatedData: ByteArray?) = cipher().apply {
        init(mode, key, spec(nonce))
        if (associatedData != null) updateAAD(associatedData)
    }

    companion object {
        const val NONCE_SIZE = 12
    }
}

/**
 * A thread's own AES/GCM-SIV cipher, or null where no provider has one.
 */
class CipherCache(val kind: Int) : ThreadLocal<Cipher?>() {
    /**
     * Runs once per thread, on that thread's first get. Any GeneralSecurityException from the
     * lookup leaves that thread with null, and later gets keep returning it.
     */
    override fun initialValue(): Cipher? = try {
        Cipher.getInstance("AES/GCM-SIV/NoPadding")
    } catch (error: GeneralSecurityException) {
        null
    }

    companion object {
        private val shared = CipherCache(4)

        @JvmStatic
        fun current(): Cipher? = shared.get()
    }
}

/**
 * AES-GCM-SIV on the ciphers that [cipherCache] keeps for each thread.
 */
class AesGcmSivCipher(keyBytes: ByteArray, prefix: ByteArray, cipherCache: CipherCache) :
    PrefixedAead(JceAead(SecretKeySpec(keyBytes, "AES"), { cipherCache.get()!! }, { GCMParameterSpec(128, it) }), prefix) {
    companion object {
        @JvmStatic
        fun isSupported(cipher: Cipher?) = cipher != null
    }
}

/**
 * ChaCha20-Poly1305 on the JCE ciphers of [provider].
 */
class ChaChaCipher(keyBytes: ByteArray, prefix: ByteArray, provider: Provider) :
    PrefixedAead(JceAead(SecretKeySpec(keyBytes, "ChaCha20"), { Cipher.getInstance(ALGORITHM, provider) }, ::IvParameterSpec), prefix) {
    companion object {
        private const val ALGORITHM = "ChaCha20-Poly1305"

        /**
         * A ChaCha20-Poly1305 cipher from the first provider that has one.
         */
        @JvmStatic
        fun cipher(): Cipher = Cipher.getInstance(ALGORITHM)
    }
}
