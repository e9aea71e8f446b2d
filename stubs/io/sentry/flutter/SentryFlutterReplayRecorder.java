// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry.flutter;

import io.sentry.IScope;
import kotlin.jvm.internal.Ref;

public final class SentryFlutterReplayRecorder {
    /** Hands the scope to the holder. */
    public static void f(Ref.ObjectRef holder, IScope scope) {
        holder.element = scope;
    }
}
