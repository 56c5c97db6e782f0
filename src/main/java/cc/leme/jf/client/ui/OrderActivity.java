/*
 * Shows a product passed in through the launching Intent's extras, lets the user enter quantity,
 * recipient, phone and address, and submits the order as a JSON request through the app's request
 * queue. The text watcher and the buy button both recompute the total as quantity times PRICE. On
 * a response with code "0", showData opens ShopPayActivity with the remembered buyer fields.
 * onActivityResult, on result code 1, sends a second request through changeOrder, and doResult
 * handles its reply. The last address used is stored per account id and prefilled on the next
 * visit.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.ShopPayActivity;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class OrderActivity extends LemiActivity {
    private String TAG = OrderActivity.class.getSimpleName();
    private EditText mAddress;
    private EditText msgText;
    private DisplayImageOptions options;
    /**
     * Unit price parsed once in onCreate from the "price" extra; every total is an integer
     * quantity times this value.
     */
    private float PRICE;
    /**
     * Copied from the form just before submission, so that showData can build the payment
     * description and amount after the asynchronous response arrives.
     */
    private String mynums, myamounts, myname, mymobile, myaddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        mAddress = (EditText) findViewById(R.id.et_address);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputView();
                // Returns result code 1 with the launching Intent, the same as the hardware back
                // key in onKeyUp.
                setResult(1, getIntent());
                finish();
            }
        });
        setOrderEvent();
        setItemText(R.id.tv_productname, getIntent().getStringExtra("title"));
        setItemText(R.id.tv_func,getIntent().getStringExtra("content"));
        setItemText(R.id.tv_color, "颜色：" + getIntent().getStringExtra("color"));
        // The "price" extra must parse as a float; a null or non-numeric value makes parseFloat
        // throw here.
        PRICE = Float.parseFloat(getIntent().getStringExtra("price"));
        // "%7.2f" right-aligns to seven characters, so a price of 2.5 shows as "¥    2.50"; the
        // initial total assumes a quantity of one.
        setItemText(R.id.tv_price, "¥ " + String.format("%7.2f", PRICE));
        setItemText(R.id.tv_amount, "¥ " + String.format("%7.2f", PRICE));

        msgText = (EditText) findViewById(R.id.et_nums);
        // Keeps tv_amount in step with every edit of the quantity field.
        msgText.addTextChangedListener(textWatcher);
        setEditText(R.id.et_mobile, getApp().getCid());
        setEditText(R.id.et_name, getApp().getMy().getUserName());

        // The key joins this class name with the account id, so each account gets its own saved
        // address; the empty default leaves the field untouched.
        String oldaddress = loadLocalData(TAG + "-addr-" + getApp().getCid(), "");
        if (oldaddress != null && oldaddress.length() > 0)
            setEditText(R.id.et_address, oldaddress);


        options = ImageUtil.initImageOptions(null, 0);

        String url = getIntent().getStringExtra("image");
        // Only URLs starting with "http:" are loaded, so an "https:" image or a missing extra
        // leaves the placeholder in place.
        if (url != null && url.startsWith("http:")) {
            View v = findViewById(R.id.iv_productpic);
            showImage(v, R.id.iv_productpic, url, options);
        }
    }

    private void setOrderEvent() {

        Button save = (Button) findViewById(R.id.btn_buy);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nums = getEditText(R.id.et_nums);
                String name = getEditText(R.id.et_name);
                String address = getEditText(R.id.et_address);
                String mobile = getEditText(R.id.et_mobile);
                // Checks run in this order and stop at the first blank field with a prompt; only a
                // blank address also moves focus to its field.
                if (Util.isBlank(nums))
                    Util.toast("请输入数量");
                else if (Util.isBlank(name))
                    Util.toast("请输入收货人");
                else if (Util.isBlank(address)) {
                    Util.toast("请输入收货地址");
                    mAddress.requestFocus();
                } else if (Util.isBlank(mobile))
                    Util.toast("请输入联系电话");
                else if (checkNetState()) {
                    if (nums.length() > 0) {
                        try {
                            // Non-numeric or overflowing text throws NumberFormatException and
                            // lands in the catch below.
                            int n = Integer.parseInt(nums);
                            // For example, quantity "4" at price 2.5 gives 10.0, shown as "¥
                            // 10.00" and stored in myamounts as "10.0".
                            float amount = n * PRICE;
                            setItemText(R.id.tv_amount, "¥ " + String.format("%7.2f", amount));
                            mynums = nums;
                            myamounts = amount + "";
                            myname = name;
                            mymobile = mobile;
                            myaddress = address;
                            // A quantity of zero or below gives a non-positive total, so nothing
                            // is sent and the user is asked for a quantity again.
                            if (amount > 0) {
                                // The address is saved before the request is sent, so it is kept
                                // even if the submission fails.
                                saveToData(TAG + "-addr-" + getApp().getCid(), address);
                                showProgress(true);
                                saveOrder(nums, getIntent().getStringExtra("price"), myamounts, address, mobile, name);
                            } else
                                Util.toast("请输入数量");

                        } catch (Exception ex) {
                            LogUtil.d("onsave", ex);
                            // Resets the quantity to "0" and the total to zero so the form no
                            // longer holds the text that could not be parsed.
                            setEditText(R.id.et_nums, "0");
                            setItemText(R.id.tv_amount, "¥ 0.00");
                            Util.toast("请输入数量");
                        }

                    } else {
                        Util.toast("请输入数量");
                    }
                }

            }

        });
    }

    /**
     * Posts the doSave payload; a reply goes to showData, while a network error only hides the
     * progress indicator and shows a failure toast.
     */
    private void saveOrder(String nums, String price, String amounts, String address, String mobile,  String name) {
        JSONObject jo = doSave(nums, price, amounts, address, mobile,  name).getJsonObject();
        LogUtil.d(TAG, jo.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://server.example/smc/jsonclient", jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        showData(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
                showToast(OrderActivity.this,"订单提交失败");
            }
        }
        );
        getApp().addToRequestQueue(req);
    }

    /**
     * Same request flow as saveOrder, but it sends the changePayState payload and hands the reply
     * to doResult.
     */
    private void changeOrder(String orderid) {
        JSONObject jo = changePayState(orderid).getJsonObject();
        LogUtil.d(TAG, jo.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://server.example/smc/jsonclient", jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        doResult(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
                showToast(OrderActivity.this,"订单付款失败");
            }
        }
        );
        getApp().addToRequestQueue(req);
    }

    /**
     * The price is sent as the raw "price" extra string, while the amount is the float-derived
     * string from the buy button, for example "10.0".
     */
    public JsonRequest doSave(String nums, String price, String amounts, String address, String mobile,  String name) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "56");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("mobile", mobile);
        req.put("nums", nums);
        req.put("price", price);
        req.put("amount", amounts);
        req.put("productname", getIntent().getStringExtra("title"));
        req.put("model", getIntent().getStringExtra("types"));
        req.put("color", getIntent().getStringExtra("color"));
        req.put("photourl", getIntent().getStringExtra("image"));
        req.put("address", address);
        req.put("name", name);
        req.put("id", getApp().getMy().getId());
        return req;
    }

    protected void showData(JSONObject jo) {
        showProgress(false);
        try {
            // Only a "code" of "0" counts as success; a missing "code" or "orderid" throws
            // JSONException, which is only logged, so no dialog appears.
            if ("0".equals(jo.getString("code"))) {
                Toast.makeText(this, "订单提交成功", Toast.LENGTH_LONG).show();
                String orderid = jo.getString("orderid");
                Intent intent = new Intent(this, ShopPayActivity.class);
                intent.putExtra("productname", getIntent().getStringExtra("title"));
                // Built from the my* fields stored when the buy button was pressed, not from the
                // current contents of the form.
                intent.putExtra("desc", "颜色:" + getIntent().getStringExtra("color") + "\n数量:" + mynums + "\n收货人:" + myname + "\n电话:" + mymobile + "\n地址:" + myaddress);

                intent.putExtra("amounts", myamounts);
                intent.putExtra("orderid", orderid);
                intent.putExtra("shop", "1");
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                // This activity finishes right after starting the payment screen for result with
                // request code 1.
                finish();
            } else {
                showDialogOne(this, "提示信息", "订单提交失败");
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "order", ex);
        }

    }

    /**
     * Finishes the activity only when the payment-state reply has code "0"; otherwise a dialog is
     * shown.
     */
    private void doResult(final JSONObject jo) {
        showProgress(false);
        try {
            if ("0".equals(jo.getString("code"))) {
                Toast.makeText(this, "订单支付成功", Toast.LENGTH_LONG).show();
                finish();
            } else
                showDialogOne(this, "提示信息", "订单付款失败");
        } catch (Exception ex) {
            LogUtil.d("lemi", "order", ex);
        }
    }

    /**
     * Uses the account id as the mobile value and fixed state and channel values, unlike doSave,
     * which uses the phone number typed into the form.
     */
    public JsonRequest changePayState(String orderid) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "56");
        req.put("action", "4");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("state", "1");
        req.put("channel", "支付宝");
        req.put("mobile", getApp().getCid());
        req.put("orderid", orderid);
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with a non-null Intent triggers the payment-state request, which uses
        // the "orderid" extra from that Intent.
        if (1 == resultCode && null != data) {
            String orderid = data.getStringExtra("orderid");
            changeOrder(orderid);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Handles back on key release: sets result 1 and finishes, returning true so the default
        // back handling is skipped.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(1, getIntent());
            finish();
        } else
            ret = super.onKeyUp(keyCode, event);
        return ret;
    }

    /**
     * Only afterTextChanged does work; it mirrors the buy button's total calculation without
     * validating or submitting anything.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String nums = msgText.getText().toString();
            if (nums.length() > 0) {
                try {
                    int n = Integer.parseInt(nums);
                    float amount = n * PRICE;
                    setItemText(R.id.tv_amount, "¥ " + String.format("%7.2f", amount));
                } catch (Exception ex) {
                    LogUtil.d("order", ex);
                    // The same reset as the buy button's catch, but without a toast, because it
                    // runs on every keystroke.
                    setEditText(R.id.et_nums, "0");
                    setItemText(R.id.tv_amount, "¥ 0.00");
                }
            } else {
                // An empty quantity shows a zero total instead of keeping the last computed one.
                setItemText(R.id.tv_amount, "¥ 0.00");
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The page key joins the analytics version prefix with this class name, and onPause ends
        // the page under the same key.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
