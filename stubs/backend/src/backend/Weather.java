// Part of the small working replacement of the app's backend (see Server.java): the weather.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * cmd 82: the weather of the city asked in the errNum/retData form of a weather service. The data
 * file holds each city's forecast by weekday; today and the next three days are taken from it, dated
 * by the calendar, and the current temperature lies between the day's low (at 5 h) and high (at 14 h).
 */
class Weather extends Group {

	static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	Weather(Store db) {
		super(db);
	}

	String[] cmds() {
		return new String[] { "82" };
	}

	JsonObject handle(String cmd, String action, JsonObject r) {
		if (!"1".equals(action)) {
			return null;
		}
		String city = s(r, "city").replace("市", "").trim();
		Calendar day = Calendar.getInstance();
		int hour = day.get(Calendar.HOUR_OF_DAY);
		JsonObject today = null;
		JsonArray forecast = new JsonArray();
		for (int i = 0; i < 4; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			JsonObject f = forecast(city, day, hour);
			if (f == null) {
				JsonObject o = new JsonObject();
				o.addProperty("errNum", "-1");
				o.addProperty("errMsg", "no forecast for " + city);
				o.add("retData", new JsonObject());
				return o;
			}
			if (i == 0) {
				today = f;
			} else {
				f.remove("curTemp");
				forecast.add(f);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("city", city);
		data.add("today", today);
		data.add("forecast", forecast);
		JsonObject o = new JsonObject();
		o.addProperty("errNum", "0");
		o.addProperty("errMsg", "success");
		o.add("retData", data);
		return o;
	}

	/** The city's forecast for the weekday of the day, dated and with the temperature at the hour; null when the data file has none. */
	private JsonObject forecast(String city, Calendar day, int hour) {
		String week = WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
		for (JsonObject f : db.rows("forecasts", "week", week)) {
			if (s(f, "city").replace("市", "").equals(city)) {
				JsonObject o = Store.pick(f, "type", "fengxiang", "fengli", "week");
				double low = Store.dbl(f, "lowtemp");
				double share = Math.max(0, 1 - Math.abs(hour - 14) / 9.0);
				o.addProperty("curTemp", Math.round(low + (Store.dbl(f, "hightemp") - low) * share) + "℃");
				o.addProperty("hightemp", s(f, "hightemp") + "℃");
				o.addProperty("lowtemp", s(f, "lowtemp") + "℃");
				o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
				return o;
			}
		}
		return null;
	}
}
