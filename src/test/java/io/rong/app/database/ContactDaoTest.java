package io.rong.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import com.norneren.client.service.RoomBean;

import io.rong.imlib.model.Group;

@RunWith(RobolectricTestRunner.class)
public class ContactDaoTest {

	private static UserInfos user(String userid, String name, String status, String myUserid) {
		UserInfos user = new UserInfos();
		user.setUserid(userid);
		user.setUsername(name);
		user.setStatus(status);
		user.setMyUserid(myUserid);
		return user;
	}

	@Test
	public void friendRowsAreKeptPerOwnerAndOnlyAcceptedOnesAreFriends() {
		FriendInfoDao dao = new FriendInfoDao(RuntimeEnvironment.getApplication());
		assertTrue(dao.insertOrReplace(user("p13800000001", "Li", "0", "p13900000000")));
		dao.insertOrReplace(user("p13800000002", "Wang", "1", "p13900000000"));
		dao.insertOrReplace(user("p13800000001", "Li", "1", "p13700000000"));

		assertFalse(dao.isMyFriend("p13800000001", "p13900000000"));
		assertTrue(dao.isMyFriend("p13800000001", "p13700000000"));
		assertEquals(1, dao.queryFormal("p13900000000").size());
		assertEquals("Wang", dao.queryFormal("p13900000000").get(0).getUsername());

		// the same user and owner replace the row: the request was accepted
		dao.insertOrReplace(user("p13800000001", "Li Lei", "1", "p13900000000"));
		assertEquals("Li Lei", dao.queryUserInfos("p13800000001", "p13900000000").getUsername());
		assertEquals(2, dao.queryFormal("p13900000000").size());
		assertNull(dao.queryUserInfos("p13800000003", "p13900000000"));
		dao.close();
	}

	@Test
	public void groupsAreListedForTheirOwnerWithTheLastWrittenName() {
		GroupDao dao = new GroupDao(RuntimeEnvironment.getApplication());
		dao.insertOrReplace(new GroupInfos("g1", "Class 1", "1", "http://img.example/g1.png", "p13900000000"));
		dao.insertOrReplace(new GroupInfos("g2", "Parents", "2", null, "p13900000000"));
		dao.insertOrReplace(new GroupInfos("g1", "Class 1", "1", null, "p13700000000"));
		GroupInfos renamed = new GroupInfos("g1", "Class One", "1", "http://img.example/g1.png", "p13900000000");
		renamed.setStatus("2");
		dao.insertOrReplace(renamed);

		List<Group> groups = dao.queryConversationGroupData("p13900000000");
		assertEquals(2, groups.size());
		List<RoomBean> rooms = dao.queryForRooms("p13900000000");
		assertEquals(2, rooms.size());
		for (RoomBean room : rooms) {
			if ("g1".equals(room.getId())) {
				assertEquals("Class One", room.getName());
				assertEquals("http://img.example/g1.png", room.getPhotourl());
			} else {
				assertEquals("Parents", room.getName());
				assertEquals("2", room.getGrouptype());
			}
		}
		assertTrue(dao.queryConversationGroupData("p13600000000").isEmpty());
		dao.close();
	}
}
