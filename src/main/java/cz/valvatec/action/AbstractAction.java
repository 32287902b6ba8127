/*
 * Gives each action a process-wide id and runs the subclass work through execute. It maps the
 * result or exception to a final ActionState and reports back to the manager through
 * changeActionState. Listener registration, start and cancel are forwarded to the manager by id,
 * so copies sharing an id act on the same managed action.
 */
package cz.valvatec.action;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base action that hands itself to an ActionManager and records its outcome; subclasses supply
 * doExecute and makeCopy.
 */
public abstract class AbstractAction implements Action {

    private static final String TAG = "AbstractAction";

    /**
     * Atomic so ids stay unique when actions are created on several threads; the first id handed
     * out is 1.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(1);

    private final ActionManager manager;
    private final int actionId;
    private ActionState state;

    public AbstractAction(final ActionManager manager) {
        this.manager = manager;
        actionId = ID_GENERATOR.getAndIncrement();
        state = ActionState.RUNNING;
    }

    /**
     * Copy constructor that keeps the id and state of the given action, so the copy equals it and
     * addresses the same entry in the manager.
     */
    public AbstractAction(final ActionManager manager, final Action action) {
        this.manager = manager;
        actionId = action.getActionId();
        state = action.getState();
    }
    
    @Override
    public void registerListener(final ActionListener<? extends Action> listener) {
        manager.registerListener(actionId, listener);
    }

    @Override
    public void unregisterListener(final ActionListener<? extends Action> listener) {
        manager.unregisterListener(actionId, listener);
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @Override
    public void start() {
        manager.start(this);
    }

    @Override
    public void cancel() {
        manager.cancel(actionId);
    }

    @Override
    public void execute(final ActionExecutionContext context) {
        Log.i(TAG, "Starting action " + getClass().getSimpleName());
        try {
            // A subclass that blocks should throw InterruptedException when cancel interrupts the
            // worker thread; that ends as TERMINATED rather than FAILURE.
            doExecute(context);
            setState(ActionState.SUCCESS);
            Log.i(TAG, "Action finished successfully");
        } catch (InterruptedException ie) {
            Log.d(TAG, "Action terminated");
            setState(ActionState.TERMINATED);
            // Restores the interrupt flag that catching the exception cleared, so the executor
            // thread still sees the interruption.
            Thread.currentThread().interrupt();
            return;
        } catch (Exception exc) {
            Log.e(TAG, "Action failed", exc);
            setState(ActionState.FAILURE);
            return;
        } finally {
            // Runs after the state was set on the success and both catch paths, including their
            // returns, so the manager receives the final state.
            manager.changeActionState(this);
            Log.i(TAG, "Action has finished " + getClass().getSimpleName());
        }
    }

    @Override
    public ActionState getState() {
        return state;
    }

    @Override
    public void setState(final ActionState state) {
        this.state = state;
    }

    @Override
    public boolean isDone() {
        // RUNNING is the only state that counts as not done.
        return isTerminated() || isSuccess() || isFailure();
    }

    @Override
    public boolean isTerminated() {
        return state == ActionState.TERMINATED;
    }

    @Override
    public boolean isSuccess() {
        return state == ActionState.SUCCESS;
    }

    @Override
    public boolean isFailure() {
        return state == ActionState.FAILURE;
    }

    @Override
    public int hashCode() {
        // Yields 31 + actionId, consistent with equals comparing only the id.
        final int prime = 31;
        int result = 1;
        result = prime * result + actionId;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Objects of different subclasses are never equal, even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractAction other = (AbstractAction) obj;
        if (actionId != other.actionId) {
            return false;
        }
        return true;
    }

    protected ActionManager getManager() {
        return manager;
    }

    protected abstract void doExecute(ActionExecutionContext context) throws Exception;
}
