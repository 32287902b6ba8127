/*
 * Registry that starts actions, tracks their running futures, cancels them by id and notifies one
 * listener per action of state changes.
 */
package cz.valvatec.action;

import java.util.concurrent.Future;

public interface ActionManager {
    void start(Action action);

    void cancel(int actionId);

    void registerListener(int actionId, ActionListener<? extends Action> listener);

    void unregisterListener(int actionId, ActionListener<? extends Action> listener);

    void changeActionState(Action action);

    <T extends Action> T getAction(int actionId);

    void registerStartedAction(int actionId, Future<?> future);
}
