package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;

import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.SignupActivityTest;

/** Praising an event in the circle (cmd 41/6): counted once, kept for later readers. */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> praiseEvent(final ListView list, String name) throws Exception {
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			final Object row = list.getAdapter().getItem(i);
			if (row instanceof HashMap && name.equals(((HashMap<?, ?>) row).get("content"))) {
				final String before = ((HashMap<String, String>) row).get("praisecount");
				final String toast = ShadowToast.getTextOfLatestToast();
				View view = list.getAdapter().getView(i, null, list);
				view.findViewById(R.id.praise_linear).performClick();
				AppSession.waitUntil("the praise's answer", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return !before.equals(((HashMap<?, ?>) row).get("praisecount"))
								|| ShadowToast.getTextOfLatestToast() != toast;
					}
				});
				return (HashMap<String, String>) row;
			}
		}
		throw new AssertionError("no event " + name + " in the circle");
	}

	@Test
	public void aParentPraisesAnEventAndTheCircleKeepsIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		HashMap<String, String> row = praiseEvent(SignupActivityTest.circleEvents(), "少儿天文科普讲座");
		assertEquals("1", row.get("praisestate"));
		int count = Integer.parseInt(row.get("praisecount"));
		ListView again = SignupActivityTest.circleEvents();
		for (int i = 2; i < again.getAdapter().getCount(); i++) {
			Object o = again.getAdapter().getItem(i);
			if (o instanceof HashMap && "少儿天文科普讲座".equals(((HashMap<?, ?>) o).get("content"))) {
				assertEquals("1", ((HashMap<?, ?>) o).get("praisestate"));
				assertEquals(String.valueOf(count), ((HashMap<?, ?>) o).get("praisecount"));
			}
		}
	}

	@Test
	public void aSecondPraiseIsRefused() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		praiseEvent(SignupActivityTest.circleEvents(), "周末亲子徒步：塘朗山");
		assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
	}
}
