package com.norneren.client.ui;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norneren.client.AppSession;
import com.norneren.client.R;

@RunWith(RobolectricTestRunner.class)
public class AddSchoolActivityTest {

	@Test
	public void aStudentIdentityNeedsTheSchoolsAreaFirst() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		AddSchoolActivity identity = Robolectric.buildActivity(AddSchoolActivity.class).setup().get();
		identity.findViewById(R.id.save).performClick();
		assertEquals("请选择学校所在地", ShadowToast.getTextOfLatestToast());
		identity.findViewById(R.id.school_add_rl_sel).performClick();
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content);
		assertEquals("请先选择学校所在地", content.getText().toString());
	}

	private static String dialogAfterProposing(String name) throws Exception {
		Intent intent = new Intent(AppSession.app(), AddSchoolDetailActivity.class).putExtra("did", "440305").putExtra("cname", "南山区");
		AddSchoolDetailActivity propose = Robolectric.buildActivity(AddSchoolDetailActivity.class, intent).setup().get();
		((EditText) propose.findViewById(R.id.school_add_school)).setText(name);
		final Dialog before = ShadowDialog.getLatestDialog();
		propose.findViewById(R.id.save).performClick();
		AppSession.waitUntil("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d.findViewById(R.id.alert_dialog_content) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content)).getText().toString();
	}

	@Test
	public void aParentProposesAMissingSchoolButNotOneTheDistrictHas() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		assertEquals("学校创建成功，等待审核...", dialogAfterProposing("深圳市南山区第九小学"));
		assertEquals("学校创建失败", dialogAfterProposing("深圳市南山区实验小学"));
	}
}
