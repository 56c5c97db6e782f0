package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class ConsultActivityTest {

	@Test
	public void theConsultHubShowsTheNewestTeacherExpertSchoolArticleAndEnglish() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		final ConsultActivity hub = Robolectric.buildActivity(ConsultActivity.class).setup().get();
		AppSession.waitUntil("the hub", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(hub, R.id.tv_daily_en_title).length() > 0;
			}
		});
		assertEquals("Practice makes perfect.", text(hub, R.id.tv_daily_en_title));
		assertEquals("王建华", text(hub, R.id.tv_famous_name));
		assertEquals("陈怡然", text(hub, R.id.tv_famous_name2));
		assertEquals("育才二小科技节精彩回顾", text(hub, R.id.tv_famous_name3));
	}

	private static String text(ConsultActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
