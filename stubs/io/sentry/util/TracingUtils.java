// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry.util;

import io.sentry.IScope;
import io.sentry.PropagationContext;

public final class TracingUtils {
    /** Gives the scope the propagation context. */
    public static void b(IScope scope, PropagationContext propagationContext) {
        scope.setPropagationContext(propagationContext);
    }

    /** Starts the scope on the propagation context. */
    public static void c(IScope scope, PropagationContext propagationContext) {
        scope.setPropagationContext(propagationContext);
    }
}
