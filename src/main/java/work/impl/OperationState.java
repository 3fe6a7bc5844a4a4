/*
 * Holds the state of an operation: the constructor records IN_PROGRESS, and each setState hands
 * the new state to the state holder and, for a Success or a Failure, hands the state or the
 * failure's throwable to the future.
 */
package work.impl;

import work.Operation;

public class OperationState
        implements Operation
{

    private final androidx.work.impl.utils.futures.c_2<Operation.State.Success> future;
    private final androidx.lifecycle.m_2<Operation.State> state = new androidx.lifecycle.m_2<>();

    public OperationState()
    {
        future = androidx.work.impl.utils.futures.c_2.t();
        setState(Operation.IN_PROGRESS);
    }

    public void setState(Operation.State state)
    {
        this.state.g(state);
        if (state instanceof Operation.State.Success)
        {
            Operation.State.Success cm = (Operation.State.Success) state;
            future.p(cm);
        }
        else if (state instanceof Operation.State.Failure)
        {
            Operation.State.Failure cm = (Operation.State.Failure) state;
            future.q(cm.getThrowable());
        }
    }
}
