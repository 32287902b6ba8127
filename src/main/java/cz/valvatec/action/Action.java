/*
 * Contract for a cancellable background job identified by an int id, with listener hooks, a
 * lifecycle state and makeCopy, which produces a copy bound to a given manager.
 */
package cz.valvatec.action;

public interface Action {

    void registerListener(ActionListener<? extends Action> listener);

    void unregisterListener(ActionListener<? extends Action> listener);

    void start();

    void cancel();

    void execute(ActionExecutionContext context);

    int getActionId();

    ActionState getState();

    void setState(ActionState state);

    boolean isTerminated();

    boolean isSuccess();

    boolean isFailure();

    boolean isDone();

    Action makeCopy(ActionManager manager);
}
