// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry;

public interface ILogger {
    /**
     * Sentry's ILogger log methods also take a SentryLevel.
     */
    void log(String message);
}
