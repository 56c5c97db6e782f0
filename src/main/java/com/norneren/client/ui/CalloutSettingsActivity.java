/*
 * Lets the user view and edit five key phone numbers (SOS, father, mother, home, school) for the
 * selected child's watch. It reads and writes them as JSON commands to the backend through the
 * app's Volley request queue. onCreate settles which child to use, and onPostCreate reads its
 * nickname and calls updateUi, which fetches the current numbers when the network and default tid
 * checks pass. The save button validates all five fields and, only if every one passes, posts a
 * modify request whose reply is shown in a dialog. Each field can also be filled from the address
 * book: a picker button records its field in currEdit, and onActivityResult writes the chosen
 * contact's first number there.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalloutSettingsActivity extends LemiActivity {
    private String TAG = CalloutSettingsActivity.class.getSimpleName();
    private EditText ed_phone_sos;
    private EditText ed_phone_father;
    private EditText ed_phone_mother;
    private EditText ed_phone_home;
    private EditText ed_phone_school;
    /**
     * Child whose tid is sent in every request; it must be non-null by onPostCreate, which reads
     * its nickname without a check.
     */
    private ChildBean childBean;
    /**
     * Set only when the child passed in the intent carries a non-blank IMEI.
     */
    private String imei;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callout_settings);
        // 获取对象
        ed_phone_sos = (EditText) findViewById(R.id.phone_sos);
        ed_phone_father = (EditText) findViewById(R.id.phone_father);
        ed_phone_mother = (EditText) findViewById(R.id.phone_mother);
        ed_phone_home = (EditText) findViewById(R.id.phone_home);
        ed_phone_school = (EditText) findViewById(R.id.phone_school);
        bindEvent();
        setBackEvent();
        childBean = (ChildBean) getIntent().getSerializableExtra("childBean");
        // The intent's child is kept only if its IMEI is non-blank after trimming; otherwise,
        // including when the extra is missing, the app's current child replaces it.
        if (childBean != null && childBean.getImei() != null
                && !childBean.getImei().trim().isEmpty())
            imei = childBean.getImei();
        else
            childBean = getApp().getCurChild();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has settled childBean, so the nickname shown belongs to the same
        // child whose numbers are queried.
        name = childBean.getNickname();
        updateUi();
    }

    /**
     * 更新手表联系人列表显示
     */
    private void updateUi() {
        setItemText(R.id.remote_callout_name, name);
        // Both checks must pass before any request is made; otherwise the fields keep what the
        // layout gave them.
        if (checkNetState() && checkDefaultTid())
            fetchData();
    }

    private void fetchData() {
        showProgress(true);
        // The query body carries cmd 2 and action 1 with the child's tid and the app's cid.
        JSONObject httpBody = doQuery().getJsonObject();
        LogUtil.d(TAG, httpBody.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", httpBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        // Converting to a string routes the reply to the String overload, which
                        // fills the fields, rather than the JSONObject overload, which only shows
                        // a dialog.
                        CalloutSettingsActivity.this.showData(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the progress indicator is cleared and the error
                        // only logged; the fields keep whatever they held.
                        showProgress(false);
                        LogUtil.d(TAG, error);
                    }
                });
        getApp().addToRequestQueue(req);
    }

    private void saveData() {
        showProgress(true);
        // Uses action 3 and sends the current text of all five fields, so every number is
        // rewritten on each save.
        JSONObject httpBody = doModify().getJsonObject();
        LogUtil.d(TAG, httpBody.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", httpBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        CalloutSettingsActivity.this.showSaveData(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG, error);
                    }
                });
        getApp().addToRequestQueue(req);
    }


    private void bindEvent() {
        if (!Util.isBlank(name)) {
            setItemText(R.id.remote_callout_name, name);
            setItemVisible(R.id.remote_callout_postfix, true);
        }
        Button save = (Button) findViewById(R.id.callout_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is validated or sent while checkNetState reports no network.
                if (checkNetState()) {
                    String phone_sos = ed_phone_sos.getText().toString();
                    String phone_father = ed_phone_father.getText().toString();
                    String phone_mother = ed_phone_mother.getText().toString();
                    String phone_home = ed_phone_home.getText().toString();
                    String phone_school = ed_phone_school.getText().toString();
                    // Fields are checked in screen order and only the first failure is reported.
                    // For example, a valid SOS number and a bad father number shows only the
                    // father message. saveData runs only when all five pass Util.isMobile.
                    if (!Util.isMobile(phone_sos)) {
                        showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.SOS_number_format_is_not_correct));
                    } else if (!Util.isMobile(phone_father)) {
                        showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.Dad_number_format_is_not_correct));
                    } else if (!Util.isMobile(phone_mother)) {
                        showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.Mom_number_format_is_not_correct));
                    } else if (!Util.isMobile(phone_home)) {
                        showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.Home_number_format_is_not_correct));
                    } else if (!Util.isMobile(phone_school)) {
                        showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.Teacher_number_format_is_not_correct));
                    } else {
                        saveData();
                    }
                }
            }
        });
        // Wires the five contact-picker buttons, after the save button, during onCreate.
        this.setContactsButtonEvent();
    }


    /**
     * 通讯录查询请求
     */
    public JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "2");
        req.put("action", "1");
        req.put("tid", childBean.getTid());
        req.put("cid", getApp().getCid());
        return req;

    }

    /**
     * 通讯录修改请求参数
     */

    private JsonRequest doModify() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "2");
        req.put("action", "3");
        req.put("tid", childBean.getTid());
        req.put("cid", getApp().getCid());
        // Wire keys differ from screen order: key2 holds the home number and key3 the mother
        // number, matching how showData reads them back.
        req.put("key0", getEditText(R.id.phone_sos));
        req.put("key1", getEditText(R.id.phone_father));
        req.put("key2", getEditText(R.id.phone_home));
        req.put("key3", getEditText(R.id.phone_mother));
        req.put("key4", getEditText(R.id.phone_school));
        return req;
    }


    /**
     * 查询电话设置
     *
     * @param response
     */
    @Override
    public void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // Only code "0" fills fields; any other code shows the failure dialog, and a missing
            // code or malformed JSON throws and is only logged.
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                // Each element of body may set any of the five fields. A key that is absent or
                // JSON null leaves its field unchanged, and a later element overwrites an earlier
                // one.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    if (!json.isNull("key0")) {
                        setItemText(R.id.phone_sos, json.getString("key0"));
                    }
                    if (!json.isNull("key1")) {
                        setItemText(R.id.phone_father, json.getString("key1"));
                    }
                    if (!json.isNull("key3")) {
                        setItemText(R.id.phone_mother, json.getString("key3"));
                    }
                    if (!json.isNull("key2")) {
                        setItemText(R.id.phone_home, json.getString("key2"));
                    }
                    if (!json.isNull("key4")) {
                        setItemText(R.id.phone_school, json.getString("key4"));
                    }
                }
            } else {
                showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.Gets_the_key_number_setting_failed));
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }


    public void showData(JSONObject jo) {
        try {

            // Maps code "0" to a success dialog and every other code to the failure dialog,
            // without touching the fields.
            if ("0".equals(jo.getString("code"))) {
                showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.Key_number_set_successfully));
            } else {
                showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.Gets_the_key_number_setting_failed));
            }

        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    /**
     * 保存通讯录提示
     */
    public void showSaveData(JSONObject jo) {
        try {
            // Success uses the closing variant of the dialog; the other codes use the plain one,
            // leaving the entered numbers in place to be corrected.
            if ("0".equals(jo.getString("code"))) {
                showDialogOneWithClose(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.save_success));
            } else if ("1021".equals(jo.getString("code"))) {
                showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.There_have_been_10_incoming_number_record_system));
            } else if ("1016".equals(jo.getString("code"))) {
                showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.There_have_been_10_incoming_number_record_system));
            } else if ("1015".equals(jo.getString("code"))) {
                showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.system_has_the_same_number_of_incoming_information_set));
            } else {
                showDialogOne(CalloutSettingsActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.save_failed));
            }

        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    private void setContactsButtonEvent() {
        // Button order must match the edids array in onActivityResult: index 0 sos, 1 father, 2
        // mother, 3 home, 4 school. So iv_key3c (index 2) feeds the mother field and iv_key2c
        // (index 3) the home field.
        int btns[] = new int[]{
                R.id.iv_soskeyc,
                R.id.iv_key1c,
                R.id.iv_key3c,
                R.id.iv_key2c,
                R.id.iv_key4c};
        for (int i = 0; i < btns.length; i++) {
            final int currno = i;
            final ImageView btn = (ImageView) findViewById(btns[currno]);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers which field the pick is for, because the result arrives later
                    // through onActivityResult with only the request code.
                    currEdit = currno;
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    // Request code 0 is the only case onActivityResult handles.
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            });
        }
    }

    /**
     * Index into edids in onActivityResult, 0 to 4; it defaults to the SOS field.
     */
    private int currEdit = 0;    //当前填写联系人

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 查询联系人

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // Only a RESULT_OK pick is read; a cancelled pick leaves every field as it
                    // was.
                    Uri contactData = data.getData();
                    @SuppressWarnings("deprecation")
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        // HAS_PHONE_NUMBER is turned into "true" or "false" and parsed back, so
                        // only the value "1" (any case) leads to a phone lookup.
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String phoneNumber = null;
                        if (hasPhone.equalsIgnoreCase("1")) {
                            hasPhone = "true";
                        } else {
                            hasPhone = "false";
                        }
                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        if (Boolean.parseBoolean(hasPhone)) {
                            // Looks up phone rows for the chosen contact id and keeps just the
                            // first row returned; other numbers of the same contact are ignored.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            if (phones.moveToNext()) {
                                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                        }
                        // Dashes and spaces are stripped only when one appears after the first
                        // character. For example, "138-0000-1111" becomes "13800001111", while a
                        // string whose only dash is at index 0 is kept as is.
                        if (phoneNumber != null && phoneNumber.indexOf('-') > 0) {
                            phoneNumber = phoneNumber.replaceAll("-", "");
                        }
                        if (phoneNumber != null && phoneNumber.indexOf(' ') > 0) {
                            phoneNumber = phoneNumber.replaceAll(" ", "");
                        }
                        int edids[] = new int[]{
                                R.id.phone_sos,
                                R.id.phone_father,
                                R.id.phone_mother,
                                R.id.phone_home,
                                R.id.phone_school};
                        int editid = edids[currEdit];
                        // When the contact has no phone number, phoneNumber is still null here and
                        // is passed to setEditText as null.
                        setEditText(editid, phoneNumber);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause, and the grow_set_out event is
        // counted on every resume, not just the first.
        MobclickAgent.onPageStart(UmengEventKey.grow_set_out);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.grow_set_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.grow_set_out);
        MobclickAgent.onPause(this);
    }
}
