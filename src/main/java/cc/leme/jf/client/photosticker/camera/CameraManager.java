package cc.leme.jf.client.photosticker.camera;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens of the camera flow so that they can be closed together.
 */
public class CameraManager {
	private static final CameraManager INSTANCE = new CameraManager();
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static CameraManager getInst() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** Finishes every screen of the camera flow. */
	public void close() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}
}
