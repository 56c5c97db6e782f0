/*
 * Uploads five health counters (steps, distance, calories, speed, sport time) that are kept as
 * strings in shared preferences, but only when they differ from the copies saved at the last
 * check. run reads the current values into fields and returns at once if all five are "0". It then
 * compares them with the *_LAST keys through isChange and overwrites those keys. When something
 * changed, it posts the values built by doAdd, and the response or error is only logged.
 */
package com.norneren.client.service.handle;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

import org.json.JSONObject;

public class RefreshHealthHandle implements Runnable {
    private Context mContext;
    /**
     * Snapshot filled at the start of run. saveLastData and doAdd read these fields, so they are
     * only meaningful after run has loaded them.
     */
    private String steps,distance,calorie,speed,sporttime;
    private final String TAG = RefreshHealthHandle.class.getSimpleName();
    public RefreshHealthHandle(Context context){
        mContext = context;


    }

    @Override
    public void run() {
        steps = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_STEP", "0");
        distance = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_DISTANCE", "0");
        calorie = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_CALORIE", "0");
        speed = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_SPEED", "0");
        sporttime = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_SPORT_TIME", "0");

        // Keys that were never stored also read as "0", so an empty store sends nothing and leaves
        // the *_LAST copies untouched.
        if(steps.equals("0")&&
                distance.equals("0")&&
                calorie.equals("0")&&
                speed.equals("0")&&
                sporttime.equals("0")){
            return;
        }

        // The comparison has to happen before saveLastData, otherwise the current and last values
        // would always be equal and nothing would ever be sent.
        boolean flag = isChange(steps, distance, calorie, speed, sporttime);
        // The new values are saved as "last" before the request is queued, and whatever its
        // outcome. A failed upload is therefore not retried until some value changes again.
        saveLastData();
        if(flag) {
            JsonRequest request = doAdd();
            JSONObject mJDAta = request.getJsonObject();
            LogUtil.d(TAG, mJDAta.toString());
            JsonObjectRequest req = new JsonObjectRequest("http://www.api-server.example/jsonclient", mJDAta,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.d(TAG, response.toString());
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d(TAG, error);
                }
            });
            LemiApp.getInstance().addToRequestQueue(req);
        }
    }
    private void saveLastData(){
        LemiApp.getInstance().setSharedPreferencesValues("HEALTH_STEP_LAST", steps);
        LemiApp.getInstance().setSharedPreferencesValues("HEALTH_DISTANCE_LAST",distance);
        LemiApp.getInstance().setSharedPreferencesValues("HEALTH_CALORIE_LAST",calorie);
        LemiApp.getInstance().setSharedPreferencesValues("HEALTH_SPEED_LAST", speed);
        LemiApp.getInstance().setSharedPreferencesValues("HEALTH_SPORT_TIME_LAST",sporttime);
    }
    /**
     * Compares plain strings, so "10" and "10.0" count as a change. Example: with steps "1200" and
     * "1200" but distance "0.8" against a stored "0.7", the result is true.
     */
    private boolean isChange(String steps,String distance,String calorie,String speed,String sporttime){
        String stepsLast = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_STEP_LAST", "0");
        String distanceLast = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_DISTANCE_LAST", "0");
        String calorieLast = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_CALORIE_LAST", "0");
        String speedLast = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_SPEED_LAST", "0");
        String sporttimeLast = LemiApp.getInstance().getSharedPreferencesValues("HEALTH_SPORT_TIME_LAST", "0");

        if(!steps.equals(stepsLast)||
            !distance.equals(distanceLast)||
                !calorie.equals(calorieLast)||
                !speed.equals(speedLast)||
                !sporttime.equals(sporttimeLast)){
            return true;
        }
        return false;
    }
    private JsonRequest doAdd(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "57");
        req.put("action", "2");
        // When no child is selected or its tid is null, "0" is sent as the tid instead of skipping
        // the upload.
        req.put("tid", (LemiApp.getInstance().getCurChild() != null && LemiApp.getInstance().getCurChild().getTid() != null) ? LemiApp.getInstance().getCurChild().getTid() : "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("steps",steps);
        req.put("distance",distance);
        req.put("calorie",calorie);
        req.put("speed",speed);
        req.put("sporttime",sporttime);
        return req;
    }
}
