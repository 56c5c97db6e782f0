package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.LoginActivity;

/** The old "More" page, which no screen opens: the daily sign-in, the offline maps, 推荐给好友 and the logout. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void aParentSignsInOnceADayOpensTheOfflineMapsRecommendsTheAppAndLogsOut() throws Exception {
		AppSession.login("13500135000", "123456");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.btn_sign_in).performClick();
		waitForDialog("签到成功！");
		more.findViewById(R.id.my_signin_tv).performClick();
		waitForDialog("今天已签到了哦。");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(more.findViewById(R.id.offline).isShown());
		more.findViewById(R.id.offline).performClick();
		assertEquals(OfflineActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		assertTrue(more.findViewById(R.id.more_sendToFriend).isShown());
		more.findViewById(R.id.more_sendToFriend).performClick();
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals(SearchFriendActivity.class.getName(), open.getComponent().getClassName());
		SearchFriendActivity share = Robolectric.buildActivity(SearchFriendActivity.class, open).setup().get();
		assertEquals("推荐给好友", ((TextView) share.findViewById(R.id.tv_common_title)).getText().toString());
		assertTrue(!share.findViewById(R.id.search_friend_bar).isShown() && share.findViewById(R.id.search_friend_contacts).isShown());

		more.findViewById(R.id.more_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		Intent login = shadowOf(more).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("", AppSession.app().getCid());
		assertEquals(false, more.getSharedPreferences("first_pref", 0).getBoolean("isAutoLogin", true));
		assertTrue(more.isFinishing());
	}

	private static void waitForDialog(final String text) throws Exception {
		AppSession.waitUntil("the dialog " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.alert_dialog_content) != null
						&& text.equals(((TextView) d.findViewById(R.id.alert_dialog_content)).getText().toString());
			}
		});
	}
}
