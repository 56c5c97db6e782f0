package com.norneren.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.norneren.client.Backend;

/**
 * The two ways a picture reaches the image host: MyOSSUtil puts it under the key whose URL the
 * caller then saves, SocketHttpRequester posts it to the upload servlet, which answers the URL.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File picture;
	private byte[] bytes = new byte[20000];

	@Before
	public void setUp() throws Exception {
		Backend.ensureStarted();
		new Random(3).nextBytes(bytes);
		picture = tmp.newFile("p1.jpg");
		Files.write(picture.toPath(), bytes);
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/** Uploads as the screens do (callback set after the start) and answers "success" or "failure". */
	private static String upload(String key, String path) throws Exception {
		final String[] result = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		MyOSSUtil oss = new MyOSSUtil(null);
		oss.uploadToOSS(key, path);
		oss.setCallBack(new MyOSSUtil.UploadCallBack() {
			@Override
			public void onProgress(long currentSize, long totalSize) {
				assertTrue(currentSize <= totalSize);
			}

			@Override
			public void onSuccess() {
				result[0] = "success";
				done.countDown();
			}

			@Override
			public void onFailure() {
				result[0] = "failure";
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return result[0];
	}

	@Test
	public void anObjectStoreUploadIsServedAtTheUrlTheCallerSaves() throws Exception {
		assertEquals("success", upload("headphoto/p1.jpg", picture.getPath()));
		assertArrayEquals(bytes, get("http://img.app.example/headphoto/p1.jpg"));
	}

	@Test
	public void aMissingLocalFileReportsFailure() throws Exception {
		assertEquals("failure", upload("headphoto/none.jpg", new File(tmp.getRoot(), "none.jpg").getPath()));
	}

	@Test
	public void theUploadServletAnswersTheUrlOfTheStoredPicture() throws Exception {
		String url = new SocketHttpRequester().post(
				"http://www.service.example/app/servlet/FileUpload?mtype=m&cid=13800138000&tid=0",
				new FormFile(picture.getName(), picture, "image", "application/octet-stream"));
		assertTrue(url, url.startsWith("http://") && url.endsWith("p1.jpg"));
		assertArrayEquals(bytes, get(url));
	}
}
