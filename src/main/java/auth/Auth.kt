/*
 * An error that carries an authorization failure code, a message and details.
 */
package auth

enum class AuthorizationErrorCode { AUTHORIZE_FAILURE }

class AuthorizationError(val code: AuthorizationErrorCode, message: String?, val details: Any?) : Throwable(message)
