package com.jf.Zxing.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A camera frame (NV21) showing the matrix: its luminance plane, then a grey chroma plane. */
	private static byte[] frame(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				yuv[y * w + x] = (byte) (matrix.get(x, y) ? 10 : 240);
			}
		}
		for (int i = w * h; i < yuv.length; i++) {
			yuv[i] = (byte) 128;
		}
		return yuv;
	}

	@Test
	public void aFrameWithAGroupCodeGivesItsText() throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode("12345@群组", BarcodeFormat.QR_CODE, 320, 240,
				java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		assertEquals("12345@群组", CaptureActivity.decode(frame(matrix), 320, 240));
	}

	@Test
	public void aFrameWithoutACodeGivesNothing() {
		assertNull(CaptureActivity.decode(frame(new BitMatrix(320, 240)), 320, 240));
	}
}
