// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry;

/** The trace that the events of a scope belong to. */
public final class PropagationContext {
}
