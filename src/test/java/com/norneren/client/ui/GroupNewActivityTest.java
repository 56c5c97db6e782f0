package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.JoinGroupActivity;
import cc.leme.jf.client.ui.SearchGroupActivity;
import cc.leme.jf.client.ui.SearchGroupResultActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;

/** Chat groups (cmd 109): one parent creates a group, another finds it by name and joins. */
@RunWith(RobolectricTestRunner.class)
public class GroupNewActivityTest {

	private static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// started screens are kept app-wide: only what the next tap starts counts
		}
	}

	static String answer(final Dialog before) throws Exception {
		AppSession.waitUntil("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d != null && d.findViewById(R.id.alert_dialog_content) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString();
	}

	private static GroupNewActivity newGroup(String name) {
		drain();
		GroupNewActivity screen = Robolectric.buildActivity(GroupNewActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.uname)).setText(name);
		((EditText) screen.findViewById(R.id.et_groupdesc)).setText("一起读绘本");
		((EditText) screen.findViewById(R.id.et_groupann)).setText("每周六上午");
		return screen;
	}

	/** Picks a picture from the gallery and crops it, as the two screens the group screen starts answer. */
	private static void setAvatar(GroupNewActivity screen) {
		screen.findViewById(R.id.newphoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_photo_button).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
	}

	private static JoinGroupActivity findGroup(String name) throws Exception {
		drain();
		SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
		((EditText) search.findViewById(R.id.groupid)).setText(name);
		search.findViewById(R.id.search).performClick();
		SearchGroupResultActivity result = Robolectric.buildActivity(SearchGroupResultActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		final ListView list = ((PullToRefreshListView) result.findViewById(R.id.listview)).getRefreshableView();
		AppSession.waitUntil("the groups found", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, list.getAdapter().getItemId(first));
		final JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class, shadowOf(result).getNextStartedActivity())
				.setup().get();
		AppSession.waitUntil("the group's details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) join.findViewById(R.id.tv_groupname)).getText().length() > 0;
			}
		});
		return join;
	}

	/** Creates the group as the logged-in parent; answers its id. */
	public static String createGroup(String name) throws Exception {
		final GroupNewActivity screen = newGroup(name);
		setAvatar(screen);
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.save).performClick();
		assertEquals("群组创建成功！", answer(before));
		AppSession.waitUntil("the joined group", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(screen).getResultCode() == 200;
			}
		});
		return shadowOf(screen).getResultIntent().getStringExtra("groupid");
	}

	@Test
	public void aParentCreatesAGroupAndAnotherFindsAndJoinsIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		String groupid = createGroup("周末读书会");
		Dialog before;

		AppSession.login("13900139000", "654321");
		JoinGroupActivity join = findGroup("周末读书会");
		assertEquals("群号：" + groupid, ((TextView) join.findViewById(R.id.tv_groupid)).getText().toString());
		assertEquals("一起读绘本", ((TextView) join.findViewById(R.id.tv_groupdesc)).getText().toString());
		before = ShadowDialog.getLatestDialog();
		join.findViewById(R.id.join).performClick();
		assertEquals("加入群组成功！", answer(before));
		drain();
		RoomsActivity rooms = Robolectric.buildActivity(RoomsActivity.class).setup().get();
		ListView mine = (ListView) rooms.findViewById(R.id.rooms_listview);
		assertEquals(1, mine.getAdapter().getCount());
		mine.performItemClick(null, 0, 0);
		Intent chat = shadowOf(rooms).getNextStartedActivity();
		assertEquals(groupid, chat.getData().getQueryParameter("targetId"));
		assertEquals("group", chat.getData().getPathSegments().get(1));
		assertTrue(rooms.getPackageManager().resolveActivity(chat, 0) != null);

		JoinGroupActivity again = findGroup("周末读书会");
		before = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.join).performClick();
		assertEquals("已经加入了该群组！", answer(before));
	}

	@Test
	public void aGroupWithoutAvatarOrNameIsNotCreated() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		GroupNewActivity screen = newGroup("读书会");
		screen.findViewById(R.id.save).performClick();
		assertEquals("请设置群头像。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
		screen = newGroup("读书会!");
		setAvatar(screen);
		screen.findViewById(R.id.save).performClick();
		assertEquals("群名称含有非法字符或者空，仅支持字母、数字、下划线、汉字，请重新输入。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());
	}
}
