// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry.android.replay.capture;

import io.sentry.IScope;

public class SessionCaptureStrategy {
    /** The scope it was last handed. */
    public IScope scope;

    public static void d(SessionCaptureStrategy target, IScope scope) {
        target.scope = scope;
    }
}
