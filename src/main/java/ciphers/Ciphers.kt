/*
 * Names Tink's AES-CTR, HMAC PRF and PRF MAC classes. It wraps Tink's encrypt-then-MAC, AES-EAX
 * and AES-GCM ciphers in PrefixedAead, so each ciphertext begins with its key's output prefix. The
 * EAX and GCM wrappers also expose Tink's FIPS status for their algorithm.
 */
package ciphers

import aeadimpl.PrefixedAead
import bytesutil.ImmutableBytes
import com.google.crypto.tink.Mac
import com.google.crypto.tink.subtle.AesEaxJce
import com.google.crypto.tink.subtle.AesGcmJce
import com.google.crypto.tink.subtle.EncryptThenAuthenticate
import com.google.crypto.tink.subtle.IndCpaCipher

typealias AesCtrCipher = com.google.crypto.tink.subtle.AesCtrJceCipher

typealias HmacPrf = com.google.crypto.tink.subtle.PrfHmacJce

typealias TagMac = com.google.crypto.tink.subtle.PrfMac

/**
 * Encrypt-then-MAC with tags of [tagSize] bytes, each ciphertext after [prefix].
 */
class EncryptThenMac(cipher: IndCpaCipher, mac: Mac, tagSize: Int, prefix: ByteArray) :
    PrefixedAead(EncryptThenAuthenticate(cipher, mac, tagSize), prefix)

class AesEaxCipher(keyBytes: ByteArray, ivSize: Int, prefix: ByteArray) : PrefixedAead(AesEaxJce(keyBytes, ivSize), prefix) {
    companion object {
        @JvmField
        val fipsStatus = AesEaxJce.FIPS
    }
}

/**
 * The prefix is copied out of its immutable wrapper once, when the cipher is built.
 */
class AesGcmCipher(keyBytes: ByteArray, prefix: ImmutableBytes) : PrefixedAead(AesGcmJce(keyBytes), prefix.toByteArray()) {
    companion object {
        @JvmField
        val fipsStatus = AesGcmJce.FIPS
    }
}
