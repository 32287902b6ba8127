/*
 * Android service that receives an action id with each start request and runs the matching action
 * from ActionManager. A single background thread runs the actions one at a time, in submission
 * order. Each submitted FutureTask is registered with the manager so it can be cancelled. Each
 * request stops the service by its own startId once the task has run or been cancelled. On
 * destroy, queued tasks are cancelled through the manager and the HTTP client is closed.
 */
package cz.valvatec.action;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.inject.Inject;

import cz.valvatec.db.GuideDB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.taltevik.ImporterHttpClient;

import roboguice.service.RoboService;

public class ActionExecutorService extends RoboService {

    private static final String TAG = "ActionExecutorService";

    public static final String INPUT_PARAM_ACTION_ID = "actionId";

    @Inject
    private ActionManager actionManager;

    @Inject
    private ImporterHttpClient httpDownloader;

    @Inject
    private GuideDB guideDB;

    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Action id of each submitted task, as the executor holds the task.
     */
    private final Map<Future<?>, Integer> actionIds = new HashMap<Future<?>, Integer>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate() - " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()" + this);
        // shutdownNow interrupts the running task and returns the queued ones, which are the
        // FutureTasks stored as keys in actionIds, so each can be looked up to cancel its action.
        List<Runnable> awaitingExecution = executorService.shutdownNow();
        for (Runnable runnable : awaitingExecution) {
            actionManager.cancel(actionIds.get(runnable));
        }
        httpDownloader.close();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart() startId=" + startId);
        handleCommand(intent, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.i(TAG, "onStartCommand() startId=" + startId);
        handleCommand(intent, startId);
        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // new start requests are pending.
        return START_NOT_STICKY;
    }

    private void handleCommand(final Intent intent, final int startId) {
        Log.i(TAG, "Sluzba startuje se startId=" + startId);
        
        submitTask(startId, intent);
    }

    private void submitTask(final int startId, final Intent intent) {
        // The id refers to an action already stored by ActionManagerImpl.start, which sends this
        // intent.
        int actionId = intent.getExtras().getInt(INPUT_PARAM_ACTION_ID);
        Log.d(TAG, "Submitting action to executor service actionId=" + actionId);
        FutureTask<Void> future = new FutureTask<Void>(new RunnableWrapper(startId, actionId), null) {

            @Override
            protected void done() {
                // A task cancelled while queued never runs, so it stops the service itself.
                if (isCancelled()) {
                    // stopSelf(startId) stops the service only when startId is the most recent
                    // start request, so an earlier request cannot stop the service while later
                    // ones are outstanding.
                    stopSelf(startId);
                }
            }
        };
        executorService.execute(future);
        actionIds.put(future, actionId);
        // Registration lets ActionManager.cancel reach this future until the action reports its
        // final state.
        actionManager.registerStartedAction(actionId, future);
    }

    private class RunnableWrapper implements Runnable {

        private final int startId;
        private final int actionId;

        public RunnableWrapper(final int startId, final int actionId) {
            this.startId = startId;
            this.actionId = actionId;
        }

        @Override
        public void run() {
            Log.i(TAG, "Spoustim akci actionId=" + actionId);
            // Fetched by id when the task runs rather than when it is submitted, so a state change
            // made while the task was queued is seen here.
            Action action = actionManager.getAction(actionId);
            // Skips actions that already reached a final state, so their work is not run again.
            if (!action.isDone()) {
                action.execute(new ActionExecutionContext() {

                    @Override
                    public ImporterHttpClient getHttpClient() {
                        return httpDownloader;
                    }

                    @Override
                    public Context getAndroidContext() {
                        return getApplicationContext();
                    }

                    @Override
                    public GuideDB getGuideDB() {
                        return guideDB;
                    }
                });
                Log.i(TAG, "Akce vykonana actionId=" + actionId);
            } else {
                Log.i(TAG, "Akci uz nema cenu vykonavat actionId=" + actionId + " state=" + action.getState());
            }
            // Reached after both branches, so every request that actually ran releases its
            // startId.
            stopSelf(startId);
        }
    }
}
