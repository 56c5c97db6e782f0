package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.fragment.MyAllSignupFragement;
import com.norneren.client.more.bean.SignupBean;
import com.norneren.client.ui.SignupActivity;

@RunWith(RobolectricTestRunner.class)
public class MySignupMainActivityTest {

	@Test
	public void aParentSignsUpForAFreeCourseAndFindsItInMySignups() throws Exception {
		AppSession.login("13700137000", "111111");
		Intent course = new Intent().putExtra("id", "2302").putExtra("price", "0.00").putExtra("actiontype", "1");
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, course).setup().get();
		((EditText) signup.findViewById(R.id.et_nums)).setText("1");
		signup.findViewById(R.id.btn_buy).performClick();
		AppSession.waitUntil("the sign-up", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content) != null;
			}
		});
		assertEquals("报名成功!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString());

		MySignupMainActivity mine = Robolectric.buildActivity(MySignupMainActivity.class).setup().get();
		ListView list = null;
		for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
			list = f instanceof MyAllSignupFragement ? ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView() : list;
		}
		final ListView all = list;
		AppSession.waitUntil("my sign-ups", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 1;
			}
		});
		SignupBean row = (SignupBean) all.getAdapter().getItem(all.getHeaderViewsCount());
		assertEquals("童心美术工作室", row.getTitle());
		assertEquals("2302", row.getActionid());
	}
}
