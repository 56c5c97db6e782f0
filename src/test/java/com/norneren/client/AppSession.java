package com.norneren.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.NewLoginActivity;
import com.norneren.client.ui.RegisterActivity;

/**
 * What the tests of the app's jobs share: the replacement backend, waiting for the app's answers
 * (network threads deliver on the paused main looper), and a parent logged in through the app's
 * own login screen.
 */
public class AppSession {

	/** A parent the backend's data file holds. */
	public static final String PARENT = "13800138000";
	public static final String PASSWORD = "123456";

	/** Sends the requests through the app's request queue, as its screens send them, and waits for every answer. */
	public static void sendAll(List<JsonRequest> requests) throws Exception {
		final AtomicInteger answered = new AtomicInteger();
		final int count = requests.size();
		for (JsonRequest req : requests) {
			app().addToRequestQueue(new JsonObjectRequest("http://api.service.example/jsonclient", req.getJsonObject(),
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							answered.incrementAndGet();
						}
					}, null));
		}
		waitUntil("the answers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answered.get() == count;
			}
		});
	}

	/** Idles the main looper until the condition holds, for at most 20 seconds. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what + "; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Logs in on the launcher screen with the phone number and password, as a parent does, and
	 * waits until the app has opened its home; answers the login screen.
	 */
	public static NewLoginActivity login(String phone, String password) throws Exception {
		Backend.ensureStarted();
		ActivityController<NewLoginActivity> c = Robolectric.buildActivity(NewLoginActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		final NewLoginActivity login = c.get();
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
		waitUntil("the home screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(login).peekNextStartedActivity();
				return next != null && next.getComponent() != null
						&& next.getComponent().getClassName().endsWith("LeMeClientActivity");
			}
		});
		return login;
	}

	/** Registers a parent with no child yet on the old registration screen, then logs in as her. */
	public static void registerAndLogin(String phone, String password) throws Exception {
		Backend.ensureStarted();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.EditText_InputPhoneNum)).setText(phone);
		register.findViewById(R.id.Button_GetTextCheckNum).performClick();
		waitForToast("短信发送成功");
		((EditText) register.findViewById(R.id.EditText_TextCheckNum)).setText(ReflectionHelpers.<String>getField(register, "authCode"));
		((EditText) register.findViewById(R.id.EditText_NewPassword)).setText(password);
		((EditText) register.findViewById(R.id.EditText_ComfirmPassword)).setText(password);
		((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
		register.findViewById(R.id.login_register).performClick();
		waitForToast("注册成功");
		login(phone, password);
	}

	private static void waitForToast(final String text) throws Exception {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static LemiApp app() {
		return LemiApp.getInstance();
	}

	/**
	 * Starts the activity that answers the launcher's MAIN/LAUNCHER intent, as resolved from the
	 * manifest's intent filters by the package manager, and brings it to the screen.
	 */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
	}

	private static final List<ActivityController<?>> counting = new ArrayList<ActivityController<?>>();

	/** A screen that counts down to a new SMS code; endCounting ends it as the system would. */
	public static <T extends Activity> T counting(ActivityController<T> controller) {
		counting.add(controller);
		return controller.get();
	}

	/** Ends the counting screens, whose timers would otherwise tick into the next test. */
	public static void endCounting() {
		for (ActivityController<?> c : counting) {
			c.destroy();
		}
		counting.clear();
	}
}
