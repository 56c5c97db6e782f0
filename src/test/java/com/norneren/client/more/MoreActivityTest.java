package com.norneren.client.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cc.leme.jf.client.ui.IntegralActivity;
import cc.leme.jf.client.ui.LeMeClientActivity;
import cc.leme.jf.client.ui.MyOrderActivity;

import com.norneren.client.AppSession;
import com.norneren.client.ui.NewLoginActivity;
import com.norneren.client.R;
import com.norneren.client.util.Util;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void aParentSeesTheWeatherAndOpensTheForecast() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		final TextView weather = (TextView) more.findViewById(R.id.tv_more_weather);
		AppSession.waitUntil("the weather", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return weather.getText().toString().contains("℃");
			}
		});
		assertEquals("深圳", weather.getText().toString().split(" ")[0]);
		weather.performClick();
		Intent forecast = shadowOf(more).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), forecast.getComponent().getClassName());

		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, forecast).setup().get();
		final TextView week = (TextView) w.findViewById(R.id.tv_week);
		AppSession.waitUntil("the forecast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return week.getText().length() > 0;
			}
		});
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(tomorrow.getTime()), week.getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), ((TextView) w.findViewById(R.id.tv_date)).getText().toString());
	}

	@Test
	public void theMoreTabOpensOrdersWalletAndPointsAndAsksBeforeExit() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		int[] items = { R.id.tv_more_my_order, R.id.tv_more_my_wallet, R.id.tv_more_my_integral, R.id.tv_more_watch };
		Class<?>[] screens = { MyOrderActivity.class, MoreWallectActivity.class, IntegralActivity.class, WatchRecordActivity.class };
		for (int i = 0; i < items.length; i++) {
			more.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(more.getString(R.string.pro_then_once_exit_system), ShadowToast.getTextOfLatestToast());
		assertEquals(false, more.isFinishing());
	}

	/** Each shown row of the tab, its texts but the parent's name, opens a screen when tapped. */
	private static void tapEachShownRow(MoreActivity more, View v) {
		if (v instanceof TextView && v.isShown() && v.getId() != R.id.tv_more_name && ((TextView) v).getText().length() > 0) {
			v.performClick();
			assertEquals(((TextView) v).getText() + " opens a screen", true, shadowOf(more).getNextStartedActivity() != null);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tapEachShownRow(more, ((ViewGroup) v).getChildAt(i));
			}
		}
	}

	@Test
	public void eachRowTheMoreTabShowsOpensAScreen() throws Exception {
		NewLoginActivity login = AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		LeMeClientActivity home = Robolectric.buildActivity(LeMeClientActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		TabHost tabs = home.getTabHost();
		Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("more")).getContentAsIntent();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tab).setup().get();
		tapEachShownRow(more, more.getWindow().getDecorView());
	}

	@Test
	public void aCityWithoutAForecastLeavesTheWeatherEmpty() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Util.saveProperty("city", "上海市");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		AppSession.waitUntil("the weather answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
					if (l.msg.contains("errNum")) {
						return true;
					}
				}
				return false;
			}
		});
		assertEquals("", ((TextView) more.findViewById(R.id.tv_more_weather)).getText().toString());
	}
}
