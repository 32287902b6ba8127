/*
 * Lifecycle of an action: RUNNING until it ends as TERMINATED, SUCCESS or FAILURE.
 */
package cz.valvatec.action;

public enum ActionState {
    RUNNING, TERMINATED, SUCCESS, FAILURE
}
