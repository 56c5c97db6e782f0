package cc.leme.jf.client.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;

import com.norneren.client.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	@Before
	public void setUp() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		ImageItem remote = new ImageItem();
		remote.imagePath = "http://img.example/1.jpg";
		remote.pathType = "1";
		Bimp.tempSelectBitmapList.add(remote);
		ImageItem local = new ImageItem();
		local.setImagePath("/sdcard/a.jpg");
		Bimp.tempSelectBitmapList.add(local);
		Bimp.max = 2;
	}

	@After
	public void tearDown() {
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		ImageLoader.getInstance().destroy();
	}

	private static String paths() {
		StringBuilder sb = new StringBuilder();
		for (ImageItem item : Bimp.tempSelectBitmapList) {
			sb.append(item.getImagePath()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void doneLeavesTheTickedPicturesWithinTheLimit() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("selectMax", 2);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		// The remote picture and a.jpg already fill the limit of 2.
		album.toggle("/sdcard/b.jpg");
		album.toggle("/sdcard/a.jpg");
		album.toggle("/sdcard/b.jpg");
		album.findViewById(R.id.album_done).performClick();
		assertEquals("http://img.example/1.jpg;/sdcard/b.jpg;", paths());
		assertEquals(AlbumActivity.resultCode, shadowOf(album).getResultCode());
	}

	@Test
	public void cancelChangesNothing() {
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		album.toggle("/sdcard/a.jpg");
		album.findViewById(R.id.album_cancel).performClick();
		assertEquals("http://img.example/1.jpg;/sdcard/a.jpg;", paths());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
	}

	@Test
	public void deleteInTheGalleryShrinksTheChoice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("ID", 1);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		gallery.findViewById(R.id.image_pager_delete).performClick();
		assertEquals("http://img.example/1.jpg;", paths());
		assertEquals(1, Bimp.max);
		gallery.findViewById(R.id.image_pager_delete).performClick();
		assertEquals(0, Bimp.tempSelectBitmapList.size());
		assertEquals(true, gallery.isFinishing());
	}
}
