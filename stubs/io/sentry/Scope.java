// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry;

public final class Scope implements IScope {
    private PropagationContext propagationContext = new PropagationContext();

    @Override
    public PropagationContext getPropagationContext() {
        return propagationContext;
    }

    @Override
    public void setPropagationContext(PropagationContext propagationContext) {
        this.propagationContext = propagationContext;
    }

    public interface IWithPropagationContext {
        void accept(PropagationContext propagationContext);
    }
}
