/*
 * Lets the signed-in user edit their profile (nickname, signature, hometown, birthday, sex, labels
 * and head photo) and shows a QR code built from the user's cid. onCreate fills the views from the
 * app's MyBean, loads the province and city lists from the local database in an AsyncTask, and
 * requests the label list over HTTP. A new head photo goes from the camera or album to the crop
 * activity, then to a local JPEG, and sets isPhotoUpdate. On save that JPEG is uploaded first, and
 * the handler's UPLOAD_SUCCESS message then posts the profile. When the server answers code "0",
 * doResult copies the values into the app's MyBean, the friend database and the IM user cache,
 * broadcasts update actions and finishes.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;
import cc.leme.jf.client.ui.CropImageActivity;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.db.DBManager;
import com.norneren.client.home.bean.LabelBean;
import com.norneren.client.im.ChatActivity;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.City;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.MyOSSUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.app.activity.DemoActivity;
import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends LemiActivity implements View.OnClickListener {
    /**
     * Used both as the QR encode size and as the bitmap side in pixels, so the pixel buffer holds
     * WIDTH*WIDTH entries (90,000 for 300).
     */
    private int WIDTH = 300;
    private ImageView newphoto;
    private String TAG = MyActivity.class.getSimpleName();
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    /**
     * Compared against resultCode, not requestCode; because Activity.RESULT_CANCELED is 0, any
     * cancelled child activity makes onActivityResult return at once.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 10;// 拍照
    public static final int PHOTOZOOM = 20; // 相册
    public static final int PHOTORESOULT = 30;// 结果
    public static final int RESULT_LABLE = 40;// 标签
    /**
     * pid, pname, cname and cityid are written only by the resultCode 1 and 2 branches of
     * onActivityResult; ctype stays "1" and is both sent by doAdd and stored by doResult.
     */
    private String pid, pname, cname, address, cityid, ctype = "1";
    /**
     * Has two roles: the camera output file name, and later the upload key that uploadPhoto
     * overwrites and the handler reads back to build headUrl.
     */
    private String captureFilename;
    /**
     * Set only after a cropped image has been handled, and it decides whether save uploads the
     * photo before posting the profile.
     */
    private boolean isPhotoUpdate = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private EditText etNameEditText = null, etSignaureEditText = null;
    private TextView tvHome = null, tvLable = null, tvBirthday = null, tvSex = null;
    private TimePickerView pvTime;
    private OptionsPickerView pvPickerView;
    /**
     * Index into sexStrings that the sex dialog preselects; it starts at 0 whatever sex was loaded
     * and only follows the user's choice in this dialog.
     */
    private int sexCheckedItem = 0;
    /**
     * Resolved from the application instance during field initialisation, so LemiApp must already
     * exist when the activity object is constructed.
     */
    private String[] sexStrings = new String[]{LemiApp.getInstance().getString(R.string.sex_man),LemiApp.getInstance().getString(R.string.sex_women)};
    private AlertDialog sexAlertDialog = null;
    private MyBean my;
    /**
     * provinces and options2Items are parallel lists: options2Items.get(i) holds the cities of
     * provinces.get(i), and the picker callback indexes both with the same options1.
     */
    private ArrayList<City> provinces = new ArrayList<City>();
    private ArrayList<ArrayList<City>> options2Items = new ArrayList<ArrayList<City>>();
    /**
     * labelList holds every label returned by the server; selectLabelList holds the user's chosen
     * labels that setMyLabelText renders.
     */
    private ArrayList<LabelBean> labelList = new ArrayList<LabelBean>();
    private ArrayList<LabelBean> selectLabelList = new ArrayList<LabelBean>();
    private static final int UPLOAD_SUCCESS = 4097;
    private static final int UPLOAD_FAILED = 4098;
    /**
     * The photo URL sent as photourl by doAdd; it is either the freshly uploaded object's URL or
     * the profile's current URL.
     */
    private String headUrl;
    @SuppressLint("HandlerLeak")
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS: {
                    // Built from the same "headphoto/" + captureFilename key that uploadPhoto
                    // passed to the upload, so the saved URL points at the object just uploaded.
                    headUrl = "http://img.app.example/headphoto/" + captureFilename;
                    sendUserDataToServer();
                    LogUtil.d(TAG, "头像路径==" + headUrl);
                }
                break;
                case UPLOAD_FAILED: {
                    // Hides the progress dialog that the save click opened, because no profile
                    // request will follow.
                    Util.hideProgress();
                    Util.toast(getString(R.string.failed_to_save_information));
                }
                break;
            }
        }
    };

    private MyOSSUtil myOSSUtil;

    /**
     * 从系统照相机或为本地照片中获取图片
     */
    private SelectPictureDialog selectPictureDialog;

    /**
     * Builds the photo-source dialog once; both callbacks start child activities whose results
     * come back through onActivityResult with PHOTOZOOM or PHOTOHRAPH.
     */
    private void initDialog() {
        selectPictureDialog = new SelectPictureDialog(this);
        selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
            @Override
            public void selectPhotoCallback() {//选择图片
                // Clears the shared static selection so that the PHOTOZOOM branch, which reads
                // index 0, sees only the image picked now.
                Bimp.tempSelectBitmapList.clear();
                Bimp.max = 0;
                Intent intent = new Intent(MyActivity.this,AlbumActivity.class);
                // Limits the album to one image, which is the single image the result handler
                // crops.
                intent.putExtra("selectMax",1);
                startActivityForResult(intent, PHOTOZOOM);
                overridePendingTransition(R.anim.activity_translate_in,R.anim.activity_translate_out);
            }

            @Override
            public void photographCallback() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Name is the cid followed by a 17-digit timestamp down to milliseconds plus
                // ".jpg", so two shots in a row get different files.
                captureFilename = getApp().getCid()
                        + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";
                // The camera writes the full image to PHOTO_PATH/captureFilename, and the
                // PHOTOHRAPH branch looks for exactly that file before cropping.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        getApp().getPHOTO_PATH(), captureFilename)));
                startActivityForResult(intent, PHOTOHRAPH);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        Res.init(this);
        initDialog();

        myOSSUtil = new MyOSSUtil(getApplicationContext());

        tvHome = (TextView) findViewById(R.id.my_tv_home);
        tvBirthday = (TextView) findViewById(R.id.my_tv_birthday);
        tvLable = (TextView) findViewById(R.id.my_tv_label);
        tvSex = (TextView) findViewById(R.id.my_tv_sex);
        etNameEditText = (EditText) findViewById(R.id.my_et_nickname);
        etSignaureEditText = (EditText) findViewById(R.id.my_et_sinature);
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
        newphoto = (ImageView) findViewById(R.id.my_iv_head);

        my = getApp().getMy();

        LogUtil.i("my.getPersign()=" + my.getPersign());

        if (my != null) {
            // A user name equal to the literal string "null" is treated as absent and leaves the
            // field empty.
            if (!"null".equals(my.getUserName())) {
                String name = my.getUserName();
                if (name != null) {
                    etNameEditText.setText(name);
                    // Places the cursor after the last character of the loaded name.
                    etNameEditText.setSelection(my.getUserName().length());
                }
            }
            if (my.getAddress() != null) {
                tvHome.setText(my.getAddress());
            }
            if (my.getSex() != null && !my.getSex().trim().equals("")) {
                tvSex.setText(my.getSex());
            }
            // The loaded value is kept in the field only to seed the birthday picker; choosing a
            // date changes the text view, not this field.
            birthday = my.getBirthday();
            if (null != birthday && !birthday.trim().equals("")) {
                tvBirthday.setText(birthday);
            }
            if (my.getPersign() != null && !my.getPersign().trim().equals("")) {
                etSignaureEditText.setText(my.getPersign());
            }
            if (my.getLabelBeans() != null) {
                selectLabelList = my.getLabelBeans();
                setMyLabelText();
            }

        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 3 with the launching intent, the same result that onKeyUp returns
                // for the back key.
                setResult(3, getIntent());
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            }
        });

        setSaveEvent();

        setViewImage();

        showBarcode();

        setBarcodeEvent();

        /***** 初始化地区选择控件 ***********************************************************/
        initOptionsPickerView();

        // 头像
        newphoto.setOnClickListener(this);
        // 生日
        tvBirthday.setOnClickListener(this);
        // 标签
        tvLable.setOnClickListener(this);
        // 性别
        tvSex.setOnClickListener(this);
        // 地区
        tvHome.setOnClickListener(this);
        // init data
        Util.showProgress(this, getResources().getString(R.string.loading), false);
        // Runs the database query off the main thread; its onPostExecute hides the progress dialog
        // shown just above.
        new QueryProvincesDataTask().execute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMyLableData();
            }
        }).run();


    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages stops a late upload result from running sendUserDataToServer
        // after the activity is gone.
        super.onDestroy();
        if (myhandler != null){
            myhandler.removeCallbacksAndMessages(null);
        }
        // Resets the static album state shared with the photo picker so the next screen that uses
        // it starts empty.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        Log.e(TAG, "--------ondestroy");
    }

    /**
     * 设置标签文本内容
     */
    private void setMyLabelText() {
        // Joins the non-blank label names and their ids with commas in the same order; for labels
        // (5,"a") and (7,"b") the text becomes "a,b" and the tag "5,7", and an empty list gives ""
        // for both.
        String lableName = "";
        String lableIds = "";

        for (int i = 0; i < Integer.valueOf(selectLabelList.size()); i++) {
            String labelname = selectLabelList.get(i).labelname;
            if (null != labelname && !labelname.trim().isEmpty()) {
                if (i == Integer.valueOf(selectLabelList.size()) - 1) {
                    lableName = lableName + labelname;
                    lableIds = lableIds + selectLabelList.get(i).id;
                } else {
                    lableName = lableName + labelname + ",";
                    lableIds = lableIds + selectLabelList.get(i).id + ",";
                }
            }
        }
        tvLable.setText(lableName);
        // The tag carries the ids that doAdd sends as labelid, so it must be updated together with
        // the text.
        tvLable.setTag(lableIds);
    }

    //获取标签
    private void getMyLableData() {
        // Sends cmd 13, action 4 for this cid; on success the labels are appended to labelList,
        // and on error nothing happens, so labelList stays empty.
        JSONObject request = getMyLableRequest().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                parserLabelJson(result);
            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /***
     * 初始化地区选择控件
     */
    private void initOptionsPickerView() {
        // Builds the two-level picker; its data is set later by
        // QueryProvincesDataTask.onPostExecute, so it is empty until that task completes.
        pvPickerView = new OptionsPickerView<>(this);
        pvPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2,
                                        int options3) {

                // options1 indexes provinces and option2 indexes that province's city list in
                // options2Items.
                String pv = provinces.get(options1).getPickerViewText();
                String pvid = provinces.get(options1).getId();// 省id
                // Provinces with no cities fall through to the else branch, which shows and tags
                // the province alone.
                if (options2Items.get(options1).size() > 0) {// 有市或区

                    String city = options2Items.get(options1).get(option2).getPickerViewText();
                    String cityid = options2Items.get(options1).get(option2).getId();// 区id

                    // A city named like its province is shown once, so province "X" with city "X"
                    // gives "X"; otherwise the two names are joined with no separator.
                    if (pv.equals(city)) {
                        tvHome.setText(pv);
                    } else {
                        tvHome.setText(pv + city);
                    }

                    // The tag holds the chosen id, but doAdd sends only the text of this view as
                    // address.
                    tvHome.setTag(cityid);
                } else {
                    tvHome.setText(pv);
                    tvHome.setTag(pvid);
                }

            }
        });
    }

    /**
     * 解析标签数据
     *
     * @param jsonObject
     */
    private void parserLabelJson(JSONObject jsonObject) {
        try {
            // Only code "0" adds labels; a missing key or malformed entry throws JSONException,
            // and entries parsed before the failure remain in labelList.
            String code = jsonObject.getString("code");
            if ("0".equals(code)) {
                JSONArray transArray = jsonObject.getJSONArray("body");
                for (int j = 0; j < transArray.length(); j++) {
                    JSONObject transJson = transArray.getJSONObject(j);
                    LabelBean labelBean = new LabelBean();
                    labelBean.id = transJson.getString("id");
                    labelBean.labelname = transJson.getString("labelname");
                    labelList.add(labelBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取标签参数
     */
    private JsonRequest getMyLableRequest() {
        // Request body for the label query; the app's cid identifies the user.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "13");
        req.put("action", "4");
        req.put("cid", ((LemiApp) this.getApplication()).getCid());
        req.put("tid", "0");
        return req;
    }

    private void showBarcode() {
        ImageView iv = (ImageView) findViewById(R.id.my_tv_vcode_values);
        try {
            QRCodeWriter writer = new QRCodeWriter();

            String text = getApp().getCid();
            // Without a cid no code is drawn and the view keeps whatever the layout shows.
            if (text == null || "".equals(text) || text.length() < 1) {
                return;
            }

            // This matrix is used only to log its size; the bitmap is built from the second
            // matrix, which is encoded with the UTF-8 hint.
            BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, WIDTH, WIDTH);
            LogUtil.d("msg", "w:" + martix.getWidth() + "h:" + martix.getHeight());
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);
            // Pixels are stored row by row, so module (x=5, y=2) lands at index 2*300+5 = 605.
            int[] pixels = new int[WIDTH * WIDTH];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < WIDTH; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and clear ones opaque white in ARGB.
                        pixels[y * WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH, Bitmap.Config.ARGB_8888);
            // The stride equals WIDTH because each row in the array is exactly one bitmap row.
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH);
            iv.setImageBitmap(bitmap);
        } catch (WriterException e) {
            LogUtil.d("mx", e);
        }
    }


    /**
     * Reloads the head image from the profile's current photo URL with the circular display
     * options set in onCreate.
     */
    public void showMyPhoto() {
        LogUtil.d("more", getApp().getMy().getCphotourl());
        ImageLoader.getInstance().displayImage(getApp().getMy().getCphotourl(), newphoto, options);
    }

    public void showMyPhoto(String filename) {
        LogUtil.d("more", getApp().getMy().getCphotourl());
        ImageLoader.getInstance().displayImage(getApp().getMy().getCphotourl(), newphoto, options);
    }

    /**
     * Loaded birthday text used to preset the date picker; null or blank makes the picker open on
     * today.
     */
    private String birthday;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE) {
            return;
        }
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // Crops only if the camera actually wrote the expected file; otherwise the result is
            // ignored.
            File picture = new File(getApp().getPHOTO_PATH(),
                    captureFilename);
            if (picture.exists()) {
                cropPhoto(picture.getAbsolutePath());
            }
        } else if (requestCode == PHOTOZOOM) { // 相册
            // The album writes its choice into the shared Bimp list, which initDialog cleared
            // before opening it.
            if (Bimp.tempSelectBitmapList.size() > 0){
                cropPhoto(Bimp.tempSelectBitmapList.get(0).getImagePath());
            }
        }
        // 处理结果
        else if (requestCode == PHOTORESOULT) {
            // CropImageActivity returns the encoded image under "croppedImage"; a missing intent
            // or extra leaves the photo unchanged.
            if (data == null) {
                return;
            }
            byte[] bytes = data.getByteArrayExtra("croppedImage");
            if (bytes == null) {
                return;
            }
            Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            newphoto.setImageBitmap(ImageUtil.toRoundBitmap(photo));// 用ImageView显示出来
            try {
                // Always writes to PHOTO_PATH/cid.jpg at JPEG quality 75, replacing any earlier
                // crop; uploadPhoto reads this same path.
                FileOutputStream out = new FileOutputStream(getApp()
                        .getPHOTO_PATH() + "/" + getApp().getCid() + ".jpg");
                photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
                out.close();
            } catch (Exception e) {
                showDialogOne(this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.failed_to_save_image_file));
                LogUtil.d("qqt", "error", e);
            }
            // Makes the next save upload the photo before sending the profile.
            isPhotoUpdate = true;
            // 删除拍摄的照片
            if (captureFilename != null) {
                try {
                    File file = new File(getApp().getPHOTO_PATH(),
                            captureFilename);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ex) {
                    LogUtil.d("qqt", "delfile error", ex);
                }

            }
        } else if (resultCode == 1) {
            pid = data.getStringExtra("pid");
            pname = data.getStringExtra("pname");
            Intent intent = new Intent(MyActivity.this, CityActivity.class);
            intent.putExtra("pid", pid);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        } else if (resultCode == 2) {
            cityid = data.getStringExtra("cid");
            cname = data.getStringExtra("cname");
            tvHome.setText(cname);
        } else if (RESULT_LABLE == resultCode) {
            selectLabelList = (ArrayList<LabelBean>) data.getSerializableExtra("selectLabelList");
            setMyLabelText();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop activity for a square 147x147 image returned in the result extras; its
     * result arrives with request code PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 147);
        intent.putExtra("outputY", 147);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * The crop screen receives the file path and returns bytes that the PHOTORESOULT branch
     * decodes.
     */
    public void cropPhoto(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image", path);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Toggling between VISIBLE and INVISIBLE keeps the QR code's layout space, so the views around
     * it do not move.
     */
    private void setBarcodeEvent() {
        findViewById(R.id.my_tv_vcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View barcode = findViewById(R.id.my_tv_vcode_values);
                if (barcode.getVisibility() == View.VISIBLE) {
                    barcode.setVisibility(View.INVISIBLE);
                } else {
                    barcode.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Nickname captured on the save click and read again by doAdd and doResult.
     */
    private String uname;

    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.save);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uname = etNameEditText.getText().toString();
                address = tvHome.getText().toString();

                // Checks run in order and the first failure shows a dialog and stops; for example
                // a valid 31-character name is refused by the length check.
                if (!Util.isText(uname)) {
                    showDialogOne(MyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.the_name_contains_illegal_characters_or_space));
                } else if (uname.length() > 30) {
                    showDialogOne(MyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.the_name_is_too_long_Please_re_enter));
                } else if (Util.isBlank(address)) {
                    showDialogOne(MyActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.please_choose_your_hometown));
                } else if (checkNetState()) {
                    Util.showProgress(MyActivity.this, getString(R.string.saving_information), false);
                    if (isPhotoUpdate) {
                        uploadPhoto();
                    } else {
                        // No new photo, so the existing URL is sent again as photourl.
                        headUrl = getApp().getMy().getCphotourl();
                        sendUserDataToServer();
                    }
                }
            }
        });
    }

    private void uploadPhoto() {
        // The JPEG written by the PHOTORESOULT branch of onActivityResult.
        String filename = getApp().getPHOTO_PATH() + "/" + getApp().getCid() + ".jpg";
        // A fresh key per upload gives each new head photo its own URL; the handler reads this
        // field when the upload ends, so it must not change while the upload runs.
        captureFilename = getApp().getCid()
                + Util.getNowStr("yyyyMMddHHmmssSSS") + ".jpg";

        myOSSUtil.uploadToOSS("headphoto/" + captureFilename, filename);
        myOSSUtil.setCallBack(new MyOSSUtil.UploadCallBack() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess() {
                // Callbacks only post messages, so all follow-up work runs in myhandler.
                myhandler.sendEmptyMessage(UPLOAD_SUCCESS);
            }

            @Override
            public void onFailure() {
                myhandler.sendEmptyMessage(UPLOAD_FAILED);
            }
        });

    }

    private void sendUserDataToServer() {
        // doAdd reads the view contents at this moment, so edits made while the upload ran are
        // included.
        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.app.example/jsonclient", request,TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                // Progress is hidden and success is shown before doResult checks the response
                // code.
                Util.hideProgress();
                Util.toast(getString(R.string.save_information_successfully));
                doResult(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network errors keep the activity open with the entered values, so the user can
                // save again.
                LogUtil.d(TAG, error.toString());
                Util.hideProgress();
                Util.showToast(MyActivity.this,getResources().getString(R.string.exception_network));
            }
        });
    }

    /**
     * Builds the save request (cmd 13, action 3) from the current view texts plus uname, address
     * and headUrl set by the save path.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "13");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("uname", uname);
        req.put("ctype", ctype);
        req.put("photourl", headUrl);
        req.put("address", address);

        // The displayed text is sent, not the birthday field loaded in onCreate, so a date picked
        // in this session is saved.
        String birthday = tvBirthday.getText().toString();
        String persign = etSignaureEditText.getText().toString();
        String sex = tvSex.getText().toString();
        req.put("birthday", birthday);
        req.put("persign", persign);
        // labelid and labelname are sent only once setMyLabelText has set a tag, even an empty
        // one.
        if (tvLable.getTag() != null) {
            String idString = tvLable.getTag().toString();
            req.put("labelid", idString);
            req.put("labelname", tvLable.getText().toString());
        }
        req.put("sex", sex);
        return req;
    }

    /**
     * Applies a saved profile locally; only code "0" updates state and closes the screen.
     */
    private void doResult(JSONObject jo) {
        try {
            String code = jo.getString("code");

            if ("0".equals(code)) {
                getApp().getMy().setCtype(ctype);
                getApp().getMy().setUserName(uname);
                getApp().getMy().setAddress(address);
                getApp().getMy().setBirthday(tvBirthday.getText().toString());
                getApp().getMy().setPersign(getEditText(R.id.my_et_sinature));
                getApp().getMy().setSex(getItemText(R.id.my_tv_sex));
                // headUrl is null here only when the profile had no photo URL and no upload
                // happened.
                if (headUrl != null) {
                    getApp().getMy().setCphotourl(headUrl);
                    my.setCphotourl(headUrl);
                    getApp().setCphotourl(headUrl);
                } else {
                    headUrl = getApp().getMy().getCphotourl();
                }
                getApp().getMy().setLabelBeans(selectLabelList);

                // The chat user id is the cid with a "p" prefix, e.g. "123" becomes "p123"; an id
                // that already contains "p" anywhere is left as is.
                String userId = getApp().getCid();
                if (!userId.contains("p")) {
                    userId = "p" + userId;
                }
                FriendInfoDao dao = new FriendInfoDao(this);
                UserInfos user = new UserInfos();
                user.setUserid(userId);
                user.setUsername(uname);
                user.setPortrait(headUrl);

                user.setStatus("1");
                user.setMyUserid(userId);
                user.setTime(Util.getCurrentTime());
                // Replaces the user's own row in the friend database so that chat screens show the
                // new name and portrait.
                boolean succ = dao.insertOrReplace(user);

                LogUtil.d(TAG, "FriendInfoDao insertOrReplace user " + succ + " :" + user);
                dao.close();
                // With no photo URL the cached IM user gets no portrait.
                Uri uri = headUrl != null ? Uri.parse(headUrl) : null;
                UserInfo userInfo = new UserInfo(userId, uname, uri);
                RongIM.getInstance().refreshUserInfoCache(userInfo);

                // Both broadcasts ask the group and private chat screens to reload user data.
                Intent groupChatIntent = new Intent(DemoActivity.UPDATE_DEMO_DATA_ACTION);
                sendBroadcast(groupChatIntent);

                Intent privatChatIntent = new Intent(ChatActivity.UPDATE_CHAT_DATA_ACTION);
                sendBroadcast(privatChatIntent);

                // Result code 300 tells the caller that the profile was saved, unlike the 3 sent
                // on back.
                setResult(300);
                hideSoftInputView();
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                // Posted after finish so that subscribers can refresh their copy of the profile.
                EventBus.getDefault().post(new ChildBean());
            } else {
                LogUtil.d("msg", jo.toString());
                String error = jo.getString("code");
                LogUtil.d("msg", "code:" + error);
                LogUtil.d("msg", "error-----=========");

                // The progress dialog was already hidden in onMySuccess, so only this toast
                // reports the failure.
                Toast.makeText(this, getResources().getString(R.string.save_operation_failed), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception ex) {
            // Any exception, such as a missing "code" key, is only logged and the activity stays
            // open.
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    /**
     * Shows the stored head photo as a circle, falling back to the default drawable set in
     * options.
     */
    public void setViewImage() {
        LogUtil.d(TAG, getApp().getMy().getCphotourl() + " view");
        ImageView myphoto = (ImageView) findViewById(R.id.my_iv_head);
        ImageLoader.getInstance().displayImage(getApp().getMy().getCphotourl(), myphoto, options);
    }

    /**
     * Posts the file as a multipart "image" field through SocketHttpRequester and returns the
     * response string; it returns null when the file is missing or the post throws.
     */
    public String uploadFile(String filename, String url) {
        String photoUrl = null;

        File f = new File(filename);
        if (!f.exists()) {
            LogUtil.d(TAG, filename + " not found");
        } else {
            LogUtil.d(TAG, "upload start");
            try {
                File imageFile = new File(filename);
                String requestUrl = url;
                FormFile formfile = new FormFile(imageFile.getName(), imageFile,
                        "image", "application/octet-stream");
                SocketHttpRequester sh = new SocketHttpRequester();
                photoUrl = sh.post(requestUrl, formfile);
                LogUtil.d(TAG, "upload success,url=" + photoUrl);
            } catch (Exception e) {
                LogUtil.d(TAG, "upload error");
                LogUtil.d("mx", e);
            }
            LogUtil.d(TAG, "upload end");
        }
        return photoUrl;

    }

    @Override
    public void onClick(View view) {
        // 隐藏键盘
        hideSoftInputView();
        // Keyboard is hidden first so pickers and dialogs are not covered by it.
        switch (view.getId()) {
            case R.id.my_iv_head:
                hideSoftInputView();
                selectPictureDialog.show();
                break;
            case R.id.my_tv_sex:// 性别
                showSelectSexDialog();
                break;
            case R.id.my_tv_birthday:// 生日
                showSelectBirthdayDialog();
                break;
            case R.id.my_tv_label:// 标签
                // With no server labels but some saved ones, the saved labels become the full list
                // so the chooser can still open; with neither, a prompt is shown.
                if (labelList.size() > 0) {
                    Intent intent = new Intent(this, MyLableActivity.class);
                    intent.putExtra("labelList", labelList);
                    intent.putExtra("selectLabelList", selectLabelList);
                    startActivityForResult(intent, RESULT_LABLE);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else if (labelList.size() == 0 && selectLabelList.size() > 0) {
                    labelList.addAll(selectLabelList);
                    Intent intent = new Intent(this, MyLableActivity.class);
                    intent.putExtra("labelList", labelList);
                    intent.putExtra("selectLabelList", selectLabelList);
                    startActivityForResult(intent, RESULT_LABLE);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    showDialogOne(MyActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.currently_no_query_to_tag));
                }
                break;
            case R.id.my_tv_home:// 家乡
                // Dismissing an open picker before show makes each tap reopen it instead of
                // stacking it.
                if (pvPickerView.isShowing()) {
                    pvPickerView.dismiss();
                }
                pvPickerView.show();
                break;
            default:
                break;
        }
    }

    /***
     * 初始化、显示选择日期的时间选择器
     */
    @SuppressLint("SimpleDateFormat")
    private void showSelectBirthdayDialog() {
        // Creates a new picker on every open, so the listener below always writes to this
        // activity's birthday view.
        if (pvTime != null && pvTime.isShowing()) {
            pvTime.dismiss();
        }
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // A stored birthday outside 1900–2199 opens the picker on today; text that fails
        // yyyy-MM-dd parsing leaves the picker on its own default time.
        pvTime.setRange(1900, 2199);
        if (!Util.isBlank(birthday)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Calendar calendar = Calendar.getInstance();
                Date date = format.parse(birthday);
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR); // 获取年份
                if (1900 <= year && year <= 2199) {
                    pvTime.setTime(date);
                } else {
                    pvTime.setTime(new Date());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            pvTime.setTime(new Date());
        }
        // Wheels wrap around, so scrolling past December returns to January.
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);
        // 时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // A future date is refused: the picker is reset to now and the birthday text stays
                // unchanged.
                if (date.getTime() > new Date().getTime()) {
                    pvTime.setTime(new Date());
                } else {
                    // Same yyyy-MM-dd pattern the parse above uses, so a saved value reopens on
                    // the same day.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    tvBirthday.setText(format.format(date));
                }
            }
        });
        pvTime.show();
    }

    /***
     * 初始化并显示选择性别的Dialog
     */
    private void showSelectSexDialog() {
        // A new dialog is built each time so its checked item follows sexCheckedItem.
        if (sexAlertDialog != null && sexAlertDialog.isShowing()) {
            sexAlertDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Choosing an item records its index, writes the matching string to the sex view and
        // closes the dialog.
        builder.setSingleChoiceItems(sexStrings, sexCheckedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sexCheckedItem = which;
                tvSex.setText(sexStrings[which]);
                if (sexAlertDialog != null) {
                    sexAlertDialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (sexAlertDialog != null) {
                    sexAlertDialog.dismiss();
                }
            }
        });

        sexAlertDialog = builder.create();
        sexAlertDialog.show();
    }

    /**
     * Starts the province list with request code 1; the province and city results come back
     * through the resultCode 1 and 2 branches of onActivityResult.
     */
    private void selectAddress() {
        Intent intent = new Intent(MyActivity.this, ProvinceActivity.class);
        intent.putExtra("All", false);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * 查询省市区
     *
     */
    class QueryProvincesDataTask extends AsyncTask<Void, Void, Void> {


        /**
         * Reads top-level places (pid "0") and then each one's children, building parallel lists
         * for the picker; an exception is only logged and leaves the lists as far as they were
         * filled.
         */
        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d(TAG, "query province");
            try {
                DBManager db = new DBManager(MyActivity.this);
                // Replaces the field's list, so onPostExecute hands the picker the queried list.
                provinces = db.queryCityByPid("0");
                for (City p : provinces) {
                    ArrayList<City> cityDataFromProvinces = new ArrayList<City>();
                    cityDataFromProvinces = db.queryCityByPid(p.getId());
                    // One entry per province, even when empty, keeps options2Items index-aligned
                    // with provinces.
                    options2Items.add(cityDataFromProvinces);
                }
                db.closeDB();
            } catch (Exception ex) {
                LogUtil.d("province", "query db", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 设置选择的省、市
            // 两级联动效果
            pvPickerView.setPicker(provinces, options2Items, true);
            // 字符串单位
            pvPickerView.setLabels(null, null);
            // Title is set here because the picker gets its data only once the query is done.
            pvPickerView.setTitle(getResources().getString(R.string.choose_home));
            pvPickerView.setCyclic(false);
            // Closes the loading dialog opened in onCreate, whether or not the query succeeded.
            Util.hideProgress();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume are paired with the page end and pause calls in onPause for the
        // analytics library.
        MobclickAgent.onPageStart(UmengEventKey.my_infoEdit); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.my_infoEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.my_infoEdit); // 统计页面结束
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every exit path, including save, back arrow and back key, goes through here and hides
        // the keyboard.
        hideSoftInputView();
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed here and returns result code 3, the same as the back arrow.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(3, getIntent());
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only logs the change.
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "-------onConfigurationChanged----");
    }
}
