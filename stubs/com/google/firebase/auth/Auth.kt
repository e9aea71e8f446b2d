// Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: a resolver signs in its
// user with whatever assertion it is handed.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AuthResult(val user: String?)

class MultiFactorSession

class TotpSecret(
    val sharedSecretKey: String?,
    val codeIntervalSeconds: Int,
    val codeLength: Int,
    val hashAlgorithm: String?,
    val enrollmentCompletionDeadline: Long,
)

class PhoneAuthCredential(val verificationId: String, val smsCode: String)

open class MultiFactorAssertion

class PhoneMultiFactorAssertion(val credential: PhoneAuthCredential) : MultiFactorAssertion()

class MultiFactorResolver(private val user: String) {
    /**
     * The task is already complete and never fails; Firebase's completes after its server checks
     * the assertion.
     */
    fun resolveSignIn(assertion: MultiFactorAssertion): Task<AuthResult> = Tasks.forResult(AuthResult(user))
}

object PhoneAuthProvider {
    fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)
}

object PhoneMultiFactorGenerator {
    fun getAssertion(credential: PhoneAuthCredential): MultiFactorAssertion = PhoneMultiFactorAssertion(credential)
}
