/*
 * Stores a copy of each started action by id, launches ActionExecutorService with that id, and
 * accepts one state change out of RUNNING per action. After that change it drops the action's
 * future and notifies the listener on the listener activity's UI thread. The actions and futures
 * maps are guarded by this object's monitor. Listeners live in a concurrent map that is read
 * outside the monitor.
 */
package cz.valvatec.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

@Singleton
public class ActionManagerImpl implements ActionManager {

    private static final String TAG = "ActionManager";

    @Inject
    private Context context;

    private final Map<Integer, ActionListener<? extends Action>> listeners;
    private final Map<Integer, Action> actions;
    private final Map<Integer, Future<?>> startedActions;

    public ActionManagerImpl() {
        listeners = new ConcurrentHashMap<Integer, ActionListener<? extends Action>>();
        actions = new HashMap<Integer, Action>();
        startedActions = new HashMap<Integer, Future<?>>();
    }

    @Override
    public void changeActionState(final Action action) {
        Log.i(TAG, "Changing action state to " + action.getState());
        int actionId = action.getActionId();
        synchronized (this) {
            Action ac = actions.get(actionId);
            // Only the first transition out of RUNNING is stored: after cancel stores TERMINATED,
            // the interrupted worker's own report is logged and ignored.
            if (ac == null || ac.getState() != ActionState.RUNNING) {
                Log.w(TAG, "Action has already been marked as DONE");
                return;
            }
            actions.put(actionId, action.makeCopy(this));
            // Once the action is done its future is dropped, so a later cancel for this id does
            // nothing.
            startedActions.remove(actionId);
        }
        // Called outside the lock, so scheduling the listener does not hold the monitor.
        fireActionChanged(actionId);        
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends Action> T getAction(final int actionId) {
        // The id must have been passed to start first; otherwise actions.get returns null and the
        // makeCopy call throws NullPointerException.
        return (T) actions.get(actionId).makeCopy(this);
    }

    @Override
    public synchronized void start(final Action action) {
        int actionId = action.getActionId();
        Log.i(TAG, "Starting ActionExecutorService for " + actionId);
        Action actionCopy = action.makeCopy(this);
        actions.put(actionId, actionCopy);
        
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.setClass(context, ActionExecutorService.class);
        intent.putExtra(ActionExecutorService.INPUT_PARAM_ACTION_ID, actionId);
        context.startService(intent);
    }

    @Override
    public synchronized void cancel(final int actionId) {
        Future<?> future = startedActions.get(actionId);
        if (future != null) {
            // Passing true interrupts the worker if the action is running; a task that is still
            // queued is cancelled and never runs.
            future.cancel(true);
            // These nested calls re-enter this object's monitor, which Java allows for the thread
            // already holding it.
            Action action = getAction(actionId);
            action.setState(ActionState.TERMINATED);
            changeActionState(action);
        }
    }

    @Override
    public synchronized void registerStartedAction(final int actionId, final Future<?> future) {
        startedActions.put(actionId, future);
    }

    @Override
    public void registerListener(final int actionId, final ActionListener<? extends Action> listener) {
        // One listener per id: registering again replaces the previous listener, and
        // unregisterListener removes the entry whatever listener is passed.
        listeners.put(actionId, listener);
    }

    @Override
    public void unregisterListener(final int actionId, final ActionListener<? extends Action> listener) {
        listeners.remove(actionId);
    }

    private void fireActionChanged(final int actionId) {
        Log.d(TAG, "Firing action change of actionId=" + actionId);
        @SuppressWarnings("unchecked")
        final ActionListener<Action> listener = (ActionListener<Action>) listeners.get(actionId);
        if (listener != null) {
            ((Activity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onActionChange(getAction(actionId));
                }
            });
        }
    }
}
