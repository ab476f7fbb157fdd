/*
 * Exposes a Boolean Flow and a reset hook to implementations.
 */
package threeds.transaction;

import kotlinx.coroutines.flow.Flow;

public interface BooleanFlowSource {
    Flow<Boolean> getFlow();

    void reset();
}
