package cz.valvatec.importer;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportProgressBroadcaster {

	private static final String TAG = "ImportProgressBroadcaster";

    public static final Map<Long, ImportProgressReceiver> receivers = new ConcurrentHashMap<Long, ImportProgressReceiver>();
	
	public static void register(long guideId, ImportProgressReceiver receiver) {
        Log.d(TAG, "Registering receiver - id=" + guideId);
		// Only one receiver per guide id is kept, so registering again for the same id replaces
		// the earlier receiver.
		receivers.put(guideId, receiver);
	}

	public static void unregister(long guideId) {
		Log.d(TAG, "Unregistering receiver - id=" + guideId);
		receivers.remove(guideId);
	}

	public static void publish(long guideId, int phaseNum, int progress) {
		ImportProgressReceiver receiver = receivers.get(guideId);
		// Progress for a guide with no registered receiver is dropped without error.
		if (receiver != null) {
			receiver.onProgress(phaseNum, progress);
		}
	}

	public interface ImportProgressReceiver {
		void onProgress(int phaseNum, int progress);
	}
}
