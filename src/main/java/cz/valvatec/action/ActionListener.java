/*
 * Callback invoked with an action after its state changes.
 */
package cz.valvatec.action;

public interface ActionListener<T extends Action> {
    void onActionChange(T action);
}
