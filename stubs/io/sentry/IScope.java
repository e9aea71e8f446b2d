// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry;

public interface IScope {
    PropagationContext getPropagationContext();

    void setPropagationContext(PropagationContext propagationContext);
}
