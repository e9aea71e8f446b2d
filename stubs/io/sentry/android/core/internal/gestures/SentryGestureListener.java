// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry.android.core.internal.gestures;

import io.sentry.IScope;

public class SentryGestureListener {
    /** The scope it was last handed. */
    public IScope scope;

    public static void c(SentryGestureListener target, IScope scope) {
        target.scope = scope;
    }
}
