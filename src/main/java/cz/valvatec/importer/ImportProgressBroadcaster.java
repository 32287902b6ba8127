package cz.valvatec.importer;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportProgressBroadcaster {

	private static final String TAG = "ImportProgressBroadcaster";

    public static final Map<Long, ImportProgressReceiver> receivers = new ConcurrentHashMap<Long, ImportProgressReceiver>();
	
	public static void register(long actionId, ImportProgressReceiver receiver) {
        Log.d(TAG, "Registering receiver - id=" + actionId);
		// Only one receiver per action id is kept, so registering again for the same id replaces
		// the earlier receiver.
		receivers.put(actionId, receiver);
	}

	public static void unregister(long actionId) {
		Log.d(TAG, "Unregistering receiver - id=" + actionId);
		receivers.remove(actionId);
	}

	public static void publish(long actionId, int phaseNum, int progress) {
		ImportProgressReceiver receiver = receivers.get(actionId);
		// Progress for an action with no registered receiver is dropped without error.
		if (receiver != null) {
			receiver.onProgress(phaseNum, progress);
		}
	}

	public interface ImportProgressReceiver {
		void onProgress(int phaseNum, int progress);
	}
}
