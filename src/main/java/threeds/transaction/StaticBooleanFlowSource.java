/*
 * A BooleanFlowSource whose flow is fixed when the object is created; getFlow returns that same
 * flow on every call, and reset does nothing.
 */
package threeds.transaction;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class StaticBooleanFlowSource implements BooleanFlowSource {
    // Always emits a single true value.
    public final Flow<Boolean> flow = FlowKt.flowOf(true);

    @Override
    public Flow<Boolean> getFlow() {
        return this.flow;
    }

    @Override
    public void reset() {
    }
}
