/*
 * Shows a group's number and name and draws a QR code for the group. The code text is the group
 * id, an "@" and then the name, for example "1024@Class A", which is the form JoinRoomActivity's
 * scan handler splits in order to join a group. ZXing encodes the text into a 300×300 bit matrix,
 * which is copied pixel by pixel into a bitmap for the image view.
 */
package com.norneren.client.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norneren.client.R;
import com.norneren.client.util.LogUtil;

import java.util.Hashtable;

public class InviteActivity extends LemiActivity {
	/**
	 * Side length in pixels of both the bit matrix and the bitmap; the pixel array size and both
	 * loops assume a square of this size.
	 */
	private int WIDTH = 300;
	private String room_id;
	private String room_name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		room_id = getIntent().getStringExtra("groupid");
		room_name = getIntent().getStringExtra("groupname");
		setItemText(R.id.tv_classid, "群号："+room_id);
		setItemText(R.id.tv_classname, "群名称："+room_name);
		setBackEvent();
		showBarcode();
		this.setGuestureEvent(this, R.id.parentframe);
		this.setGuestureEvent(this, R.id.linearLayoutmain);
		this.setGuestureEvent(this, R.id.scrollview);
	}
	private void showBarcode(){
		ImageView iv = (ImageView)this.findViewById(R.id.iv_classbarcode);
		try{
            QRCodeWriter writer = new QRCodeWriter();
            String text = room_id+"@"+room_name;
            if(text == null || "".equals(text) || text.length()<1)
            {
                return ;
            }
            // 把输入的文本转为二维码
            BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, WIDTH, WIDTH);
            LogUtil.d("msg", "w:" + martix.getWidth() + "h:" + martix.getHeight());
        	Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        	// The UTF-8 hint lets group names with non-ASCII characters be encoded.
        	hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        	BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);
        	int[] pixels = new int[WIDTH * WIDTH];
        	for (int y = 0; y < WIDTH; y++)
        	{
        		for (int x = 0; x < WIDTH; x++)
        		{
        			if (bitMatrix.get(x, y))
        			{
        				// Row-major index: x=5, y=2 gives 2*300+5=605. Set bits become opaque
        				// black and clear bits opaque white.
        				pixels[y * WIDTH + x] =0xff000000;
        			}
        			else
        			{
        				pixels[y * WIDTH + x] = 0xffffffff;

        			}

        		}
        	}

        	Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH, Bitmap.Config.ARGB_8888); 
        	bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH); 
            iv.setImageBitmap(bitmap);
		}catch(WriterException e){
			// An encoding failure is only logged, and no bitmap is set on the image view.
			LogUtil.d("mx", e);
		}
		
	}
	
}
