package keys

/**
 * A key: its parameters together with its secret or where that is kept.
 */
interface CryptoKey
