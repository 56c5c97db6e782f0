package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

import io.rong.app.model.GroupAlbum;

/** Group albums (cmd 109/8, 109/11): a member adds an album, the group's albums list it, and he edits it. */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumActivityTest {

	private static GroupAlbumNewActivity newAlbum(GroupAlbumActivity albums, String desc) {
		while (shadowOf(albums).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the tap starts counts
		}
		albums.findViewById(R.id.album_new).performClick();
		GroupAlbumNewActivity album = Robolectric.buildActivity(GroupAlbumNewActivity.class,
				shadowOf(albums).getNextStartedActivity()).setup().get();
		((EditText) album.findViewById(R.id.album_et_name)).setText("春游");
		((EditText) album.findViewById(R.id.album_et_desc)).setText(desc);
		return album;
	}

	@Test
	public void aParentAddsAnAlbumToHisGroupAndItIsListed() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		Intent group = new Intent().putExtra("mGroupId", GroupNewActivityTest.createGroup("春游相册群")).putExtra("mGroupName", "春游相册群");
		GroupAlbumActivity albums = Robolectric.buildActivity(GroupAlbumActivity.class, group).setup().get();
		GroupAlbumNewActivity album = newAlbum(albums, "四月的春游");
		Dialog before = ShadowDialog.getLatestDialog();
		album.findViewById(R.id.album_bt_confirm).performClick();
		assertEquals("保存成功！", GroupNewActivityTest.answer(before));

		GridView grid = listed(group, "春游");
		assertEquals(1, grid.getAdapter().getCount());

		GroupAlbumActivity shown = (GroupAlbumActivity) grid.getContext();
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		GroupAlbumManageActivity manage = Robolectric.buildActivity(GroupAlbumManageActivity.class,
				shadowOf(shown).getNextStartedActivity()).setup().get();
		manage.findViewById(R.id.album_tv_edit).performClick();
		GroupAlbumNewActivity edit = Robolectric.buildActivity(GroupAlbumNewActivity.class,
				shadowOf(manage).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.album_et_name)).setText("秋游");
		((EditText) edit.findViewById(R.id.album_et_desc)).setText("十月的秋游");
		before = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.album_bt_confirm).performClick();
		assertEquals("保存成功！", GroupNewActivityTest.answer(before));
		grid = listed(group, "秋游");
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("十月的秋游", ((GroupAlbum) grid.getAdapter().getItem(0)).getAlbumdesc());
	}

	/** The group's album grid, once its first album bears the name. */
	private static GridView listed(Intent group, final String name) throws Exception {
		final GridView grid = (GridView) Robolectric.buildActivity(GroupAlbumActivity.class, group).setup().get()
				.findViewById(R.id.album_gv);
		AppSession.waitUntil("the album " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0
						&& name.equals(((GroupAlbum) grid.getAdapter().getItem(0)).getAlbumname());
			}
		});
		return grid;
	}

	@Test
	public void anAlbumWithoutDescriptionIsNotSaved() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		GroupAlbumActivity albums = Robolectric.buildActivity(GroupAlbumActivity.class,
				new Intent().putExtra("mGroupId", "1").putExtra("mGroupName", "群")).setup().get();
		newAlbum(albums, "").findViewById(R.id.album_bt_confirm).performClick();
		assertEquals("请输入相册描述",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
	}
}
