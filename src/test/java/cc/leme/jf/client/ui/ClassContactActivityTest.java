package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class ClassContactActivityTest {

	@Test
	public void aParentFindsAClassContactAndCallsThem() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		shadowOf(AppSession.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		ClassContactActivity contacts = Robolectric.buildActivity(ClassContactActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) contacts.findViewById(R.id.listview)).getRefreshableView();
		assertEquals(4, ListRows.atLeast(list, 4).getCount());
		assertEquals("孙建国（数学老师）", ListRows.text(list, 0, R.id.tv_name));
		assertEquals("13512345679", ListRows.text(list, 0, R.id.tv_mobile));

		int at = list.getHeaderViewsCount();
		list.performItemClick(null, at, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打13512345679吗？", ((TextView) ask.findViewById(R.id.alert_dialog_content)).getText().toString());
		ask.findViewById(R.id.alert_dialog_confirm).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13512345679", call.getDataString());

		((EditText) list.findViewById(R.id.et_keywords)).setText("李");
		assertEquals(1, ListRows.of(list).getCount());
		assertEquals("李小明", ListRows.text(list, 0, R.id.tv_name));
		String mobile = ListRows.text(list, 0, R.id.tv_mobile);
		list.performItemClick(null, at, 0);
		ask = ShadowDialog.getLatestDialog();
		assertEquals("确定拨打" + mobile + "吗？", ((TextView) ask.findViewById(R.id.alert_dialog_content)).getText().toString());
	}
}
