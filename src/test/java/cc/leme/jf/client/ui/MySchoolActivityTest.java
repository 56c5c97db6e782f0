package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.AttenceActivity;
import com.norneren.client.ui.CameraListActivity;
import com.norneren.client.ui.CardlogActivity;
import com.norneren.client.ui.DeputyActivity;
import com.norneren.client.ui.EFencesActivity;
import com.norneren.client.ui.FootprintsActivity;

/** The old school hub, which no screen opens, and its "more school" menu. */
@RunWith(RobolectricTestRunner.class)
public class MySchoolActivityTest {

	@Test
	public void theSchoolHubAndItsMenuOpenTheirScreens() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MySchoolActivity hub = Robolectric.buildActivity(MySchoolActivity.class).setup().get();
		Intent foot = opens(hub, new int[] { R.id.sc_message, R.id.homeWorkInfo, R.id.onCard, R.id.monitoring, R.id.wronglog,
				R.id.growuplog, R.id.addcard, R.id.iv_addcard, R.id.foot }, AnnounceActivity.class,
				HomeWorkInfoActivity.class, CardlogActivity.class, CameraListActivity.class, CorrectedBookActivity.class,
				GrowupLogPersonalActivity.class, ManageActivity.class, DeputyActivity.class, FootprintsActivity.class);
		assertEquals("501", foot.getStringExtra("tid"));
		Intent more = opens(hub, new int[] { R.id.schoolmore }, MySchoolMoreActivity.class);
		MySchoolMoreActivity menu = Robolectric.buildActivity(MySchoolMoreActivity.class, more).setup().get();
		opens(menu, new int[] { R.id.attence, R.id.mana_grade, R.id.classDynamic, R.id.syllabus, R.id.classcontact,
				R.id.sport, R.id.dinner, R.id.consume, R.id.library, R.id.cardsetting, R.id.addcard, R.id.efence },
				AttenceActivity.class, FindGradeActivity.class, TeacherFeedActivity.class, SyllabusActivity.class,
				ClassContactActivity.class, MyHealthDeviceListActivity.class, SchoolDinnerActivity.class,
				ConsumeActivity.class, LibraryActivity.class, ManageActivity.class, DeputyActivity.class,
				EFencesActivity.class);
	}

	@Test
	public void theAroundPanelOpensInSightAndSearchesNearbyHospitals() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		MySchoolActivity hub = Robolectric.buildActivity(MySchoolActivity.class).setup().get();
		hub.findViewById(R.id.around).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(hub.findViewById(R.id.sc_bookcity).getGlobalVisibleRect(new Rect()));
		hub.findViewById(R.id.sc_hospital).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(hub.findViewById(R.id.rl_searchgroup).isShown());
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
	}

	/** Taps each shown button and checks the screen it starts; answers the last one's intent. */
	private static Intent opens(Activity a, int[] buttons, Class<?>... screens) {
		Intent next = null;
		for (int i = 0; i < buttons.length; i++) {
			assertTrue(a.findViewById(buttons[i]).isShown());
			a.findViewById(buttons[i]).performClick();
			next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		return next;
	}
}
