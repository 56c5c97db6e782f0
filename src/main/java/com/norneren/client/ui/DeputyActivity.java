/*
 * Lets the user bind or change a student card (deputy device) by entering its IMEI, its own phone
 * number and five key numbers. The IMEI can be scanned, and each number can be picked from the
 * contacts. When Add is tapped, every field is validated in a fixed order, and a background task
 * posts a JSON command through the app's Volley queue. The network callbacks send WHAT_SUCC or
 * WHAT_FALID to the main-thread handler `hand`, which hides the progress dialog and calls
 * doResult. On success, doResult refreshes the children list, updates the cached IMEI, returns
 * result code 5 and closes the screen.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.ui.ShopActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.LemiService;
import com.norneren.client.service.handle.RefreshChildrenHandle;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class DeputyActivity extends LemiActivity {
	/**
	 * Read in two places: the scan button works only while this is null or empty, and doResult
	 * picks "modification" wording when it is non-null and "bound" wording otherwise.
	 */
	private String imei;

	private String TAG = DeputyActivity.class.getSimpleName();
	
	private EditText etIMEI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deputy);
		
		etIMEI = (EditText) findViewById(R.id.imei);
		setBackEvent();
		setAddEvent();
		setGuestureEvent(this, R.id.parentframe);
		setContactsButtonEvent();
		
		initMobile();
		setHelpEvent();
		setBuyEvent();
		setScanEvent();
    }
	

	private void setScanEvent(){
		View btn=findViewById(R.id.iv_scan);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner opens with request code 100 only when the field imei is null or
				// empty; otherwise the tap does nothing. The scan comes back through
				// onActivityResult with result code 111.
				if((imei==null)||(imei.isEmpty())){
					showToast(DeputyActivity.this,getResources().getString(R.string.is_starting), Toast.LENGTH_SHORT);
					Intent intent = new Intent(DeputyActivity.this, CaptureActivity.class);
					startActivityForResult(intent,100);
				}
				
			}
		});
		
	}
private void setBuyEvent(){
		TextView btn=(TextView)findViewById(R.id.tv_buy);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(DeputyActivity.this, ShopActivity.class);
				// Finishing after starting the shop means Back from the shop does not return to
				// this screen.
				finish();
			}
		});
		
	}

	private void setHelpEvent(){
		TextView btn=(TextView)findViewById(R.id.tv_imeihelp);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(DeputyActivity.this, IMEIHelpActivity.class);
			}
		});
		
	}
	
	private void initMobile(){
		int res[]={R.id.phone_sos,R.id.phone_father,R.id.phone_mother,R.id.phone_home,R.id.phone_school};
		// All five key fields are prefilled with the same cid, and only when both the app and its
		// cid exist.
		if(getApp()!=null&&getApp().getCid()!=null){
			for(int id:res){
				setEditText(id,getApp().getCid());
			}
		}
	}
	
	private void setContactsButtonEvent(){
		int res[]={R.id.iv_soskeyc,R.id.iv_key1c,R.id.iv_key3c,R.id.iv_key2c,R.id.iv_key4c,R.id.contact};
		for(int i=0;i<res.length;i++){
			// The index is captured per button and later picks the target field from editids in
			// onActivityResult. For example, index 3 (iv_key2c) maps to phone_home.
			final int currno=i;
			ImageView btn=(ImageView)findViewById(res[currno]);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A single shared field, set before the picker opens, so the last button
					// tapped decides which EditText receives the chosen number.
					currEdit=currno;
					 Intent intent = new Intent(Intent.ACTION_PICK);
					 intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					 //start open the address book
					 startActivityForResult(intent,0); 
					 overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
		}
		
	}
	
	private void doScanResult(String contents){
		// Only the length is checked (exactly 15 characters), not whether they are digits;
		// anything else shows the invalid-IMEI toast.
		if(contents!=null&&contents.length()==15){
			setItemText(R.id.imei, contents);
		}else{
			showToast(getApplicationContext(), getResources().getString(R.string.invalid_IMEI));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 111 is tested before the request code is looked at. A scan result with a
		// "content" extra is handled and returns; if the extra is null, control falls through to
		// the switch.
		if(resultCode==111){
			String contents = data.getStringExtra("content");
			if(contents!=null){
				doScanResult(contents);
				return;
			}
		}
        int editid=0;
        String phoneNumber=null;
        switch (requestCode) {
        case 0:

            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                // This cursor comes from managedQuery, so its lifecycle follows the activity; the
                // phones cursor below is a plain query and is closed explicitly.
                Cursor c = managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst())
                {
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // the provider reports "1"/"0", map it to a boolean string
                    if (hasPhone.equalsIgnoreCase("1")) {
                        hasPhone = "true";
                    } else {
                        hasPhone = "false";
                    }

                    String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    //Query phone number
                    if (Boolean.parseBoolean(hasPhone))
                    {
                        // Only the first phone row of the contact is used; with no row,
                        // phoneNumber stays null and the target field is set to null.
                        Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null);

                        if (phones.moveToNext())
                        {
                             phoneNumber= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        }
                        phones.close();
                    }
                    // Dashes and spaces are stripped only when their first occurrence is after
                    // index 0. For example, "12-34 56" becomes "123456", but a string starting
                    // with "-" keeps all its dashes.
                    if(phoneNumber!=null&&phoneNumber.indexOf("-")>0){
                    	phoneNumber=phoneNumber.replaceAll("-","");
                    }
                    if(phoneNumber!=null&&phoneNumber.indexOf(" ")>0){
                    	phoneNumber=phoneNumber.replaceAll(" ","");
                    }
                    // Order matches the buttons in setContactsButtonEvent; index 5 (the contact
                    // button) fills deputy_number.
                    int[] editids={R.id.phone_sos,R.id.phone_father,R.id.phone_mother,R.id.phone_home,R.id.phone_school,R.id.deputy_number};
                    editid=editids[currEdit];
                    setEditText(editid, phoneNumber);
                }

            }
            break;
        }
	}
	private int currEdit=0;
	/**
	 * Checks run in a fixed order: card number, SOS, father, mother, home, school, then IMEI. The
	 * first failure shows its dialog and stops, so only one error is reported per tap.
	 */
	private void setAddEvent(){
		Button add=(Button)findViewById(R.id.deputy_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value=getEditText(R.id.deputy_number);
				if(!Util.checkMobile(value)){
					showDialogOne(DeputyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.student_ID_card_phone_number_is_not_correct));
					return;
				}
				String phone_sos = getEditText(R.id.phone_sos);
				if(!Util.checkMobile(phone_sos)) {
					showDialogOne(DeputyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.SOS_number_format_is_not_correct));
					return;
				}
				String phone_father = getEditText(R.id.phone_father);
				if(!Util.checkMobile(phone_father)){
					showDialogOne(DeputyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.Dad_number_format_is_not_correct));
					return;
				}
				String phone_mother = getEditText(R.id.phone_mother);
				if(!Util.checkMobile(phone_mother)){
					showDialogOne(DeputyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.Mom_number_format_is_not_correct));
					return;
				}
				String phone_home = getEditText(R.id.phone_home);
				if(!Util.checkMobile(phone_home)){
					showDialogOne(DeputyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.Home_number_format_is_not_correct));
					return;
				}
				String phone_school = getEditText(R.id.phone_school);
				if(!Util.checkMobile(phone_school)){
					showDialogOne(DeputyActivity.this,getResources().getString(R.string.prompt_information), getResources().getString(R.string.Teacher_number_format_is_not_correct));
					return;
				}
				String imei= getEditText(R.id.imei);
				// The IMEI must be non-blank and exactly 15 characters long; its prefix is not
				// checked here.
				if(Util.isBlank(imei)||imei.length()!=15){
					showDialogOne(DeputyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.Please_enter_the_correct_student_ID_card_IMEI_with_15_digits_at_the_beginning_of_86));
					return;
				}
				// The request is sent only when checkNetState() returns true. The progress dialog
				// shown here is hidden later by the handler.
				if(checkNetState()){
					Util.showProgress(DeputyActivity.this, getResources().getString(R.string.Is_operating_please_wait_for_a_moment), false);
					new SendDataTask(DeputyActivity.this,"2").execute();
				}
			}
		});
	}
	

	/**
	 * Builds the payload, logs it and queues it; both Volley callbacks forward to `hand` instead
	 * of touching the UI directly. On success, the message carries the response text as msg.obj.
	 */
	private void modify(){
		JSONObject json = doModify().getJsonObject();
        LogUtil.d(TAG, json.toString());
        JsonObjectRequest request = new JsonObjectRequest("http://www.service.example/jsonclient",json, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				Message msg = new Message();
				msg.what = WHAT_SUCC;
				msg.obj = response.toString();
				hand.sendMessage(msg);	
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, error);
				hand.sendEmptyMessage(WHAT_FALID);
			}
		});
        getApp().addToRequestQueue(request);
	}
	
	/**
	 * 请求业务
	 */
	private JsonRequest doModify(){
		JsonRequest req = new JsonRequest();
		req.put("cmd","15");
		req.put("action", "2");
		req.put("tid", getApp().getCurChild().getTid());
		req.put("cid", getApp().getCid());
		req.put("imei",getEditText(R.id.imei));
		req.put("tmobile",getEditText(R.id.deputy_number));
		req.put("key0",getEditText(R.id.phone_sos));
		req.put("key1",getEditText(R.id.phone_father));
	    req.put("key2",getEditText(R.id.phone_home));
	    req.put("key3",getEditText(R.id.phone_mother));
	    req.put("key4",getEditText(R.id.phone_school));
	    return req;
	}
	/**
	 * Message codes shared by the Volley callbacks, SendDataTask and `hand`.
	 */
	private final int WHAT_SUCC = 1;
	private final int WHAT_FALID = 2;
	private void doResult(String result){
		if(result==null){
			showToast(DeputyActivity.this,getResources().getString(R.string.The_operation_failed_please_confirm_the_IMEI_number));
		}else{
			JSONObject json;
			try {
				json = new JSONObject(result);
				// The JSON must contain a "code" field; a missing field or unparsable text throws
				// and is only logged, so no toast appears.
				String code = json.getString("code");
				if("0".equals(code)){
					if(imei!=null){
						showToast(DeputyActivity.this,getResources().getString(R.string.student_ID_card_modification_success));
					}else{
						showToast(DeputyActivity.this, getResources().getString(R.string.bound_student_card_operation_successfully));
					}								
					// After a successful bind, the children list is refreshed in the background,
					// and the in-memory current child gets the trimmed IMEI from the field right
					// away.
					RefreshChildrenHandle rph = new RefreshChildrenHandle();
			        LemiService.newTask(rph);
					if(getApp().getCurChild()!=null){
			        	getApp().getCurChild().setImei(etIMEI.getText().toString().trim());
			        }
					// The caller receives result code 5 to signal that the binding changed.
					setResult(5);
					finish();
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				}else{
					if(imei!=null){
						showToast(DeputyActivity.this,getResources().getString(R.string.Student_ID_modification_failed));
					}else{
					    showToast(DeputyActivity.this,getResources().getString(R.string.The_operation_failed_please_confirm_the_IMEI_number));
					}
				}
				
			} catch (Exception e) {
				LogUtil.d("lemi","deputy add",e);
			}
			
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler hand = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_SUCC:
				 Util.hideProgress();
				 doResult((String)msg.obj);
				break;
			case WHAT_FALID:
				 Util.hideProgress();
				 showToast(DeputyActivity.this,getResources().getString(R.string.The_operation_failed_please_confirm_the_IMEI_number));
				break;
			}
		};
	};
	//网络请求操作
    private class SendDataTask extends AsyncTask<Void, Void, Void> {
    	private String opertype;
       
        //构造函数 
        public SendDataTask(Context context,String type) { 
        	opertype=type;
        }
 
        //onPreExecute方法用于在执行后台任务前做一些UI操作
        @Override
        protected void onPreExecute() { 
        	
        } 
        
        @Override
        protected Void doInBackground(Void... params) { 
        	// When no network is available, this returns without calling modify.
        	if(!Util.isNetWorkAvailable(DeputyActivity.this)) {
				showDialogOne(DeputyActivity.this, getResources().getString(R.string.no_connection_title), getResources().getString(R.string.can_not_connect_to_the_server_please_check_your_network));
				return null;
			}
            try {
            	modify();
            } catch (Exception e) {
            	LogUtil.d("callout","send",e);
            	hand.sendEmptyMessage(WHAT_FALID);
            } 
            return null; 
        } 
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is mxVersion plus TAG; onPause ends the same name, so the two must stay
        // identical.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

}
