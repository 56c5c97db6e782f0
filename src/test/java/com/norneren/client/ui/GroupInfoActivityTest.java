package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

/**
 * A group's details (cmd 109/1), opened from the members button of the group's chat room, lead
 * to the group's editing and albums. No screen of the tree starts the chat room, so it opens from
 * the extras its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

	private static void tap(View v) {
		assertTrue(v.isShown());
		v.performClick();
	}

	@Test
	public void aParentOpensHisGroupsDetailsThenEditsAndAlbums() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final String groupid = GroupNewActivityTest.createGroup("亲子阅读群");
		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class,
				new Intent().putExtra("roomid", groupid).putExtra("roomname", "亲子阅读群")).setup().get();
		tap(room.findViewById(R.id.chat_member));
		final GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
				shadowOf(room).getNextStartedActivity()).setup().get();
		AppSession.waitUntil("the group's details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.tv_groupid)).getText().length() > 0;
			}
		});
		assertEquals("群号：" + groupid, ((TextView) info.findViewById(R.id.tv_groupid)).getText().toString());
		assertEquals("亲子阅读群", ((TextView) info.findViewById(R.id.tv_groupname)).getText().toString());

		tap(info.findViewById(R.id.tv_edit_groupinfo));
		Intent edit = shadowOf(info).getNextStartedActivity();
		assertEquals(GroupInfoEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(groupid, edit.getStringExtra("mGroupId"));
		tap(info.findViewById(R.id.groupinfo_album));
		Intent albums = shadowOf(info).getNextStartedActivity();
		assertEquals(GroupAlbumActivity.class.getName(), albums.getComponent().getClassName());
		assertEquals(groupid, albums.getStringExtra("mGroupId"));
		tap(info.findViewById(R.id.back));
		assertTrue(info.isFinishing());
	}
}
