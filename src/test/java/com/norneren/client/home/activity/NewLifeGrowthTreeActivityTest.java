package com.norneren.client.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.R;
import com.norneren.client.ui.GrowupLogNewActivity;

/**
 * The growth tree: the timeline of the own child's records, and of a followed child.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLifeGrowthTreeActivityTest {

	/** The growth tree, its first child's timeline loaded. */
	private static NewLifeGrowthTreeActivity openTree() throws Exception {
		final NewLifeGrowthTreeActivity tree = Robolectric.buildActivity(NewLifeGrowthTreeActivity.class).setup().get();
		AppSession.waitUntil("the timeline", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tree.findViewById(R.id.ly_loading).getVisibility() != android.view.View.VISIBLE;
			}
		});
		return tree;
	}

	private static String rows(NewLifeGrowthTreeActivity tree) {
		ListView list = ((PullToRefreshListView) tree.findViewById(R.id.growth_tree_listview)).getRefreshableView();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView content = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.show_content_tv);
			b.append(content == null ? "" : content.getText()).append('|');
		}
		return b.toString();
	}

	@Test
	public void aPublishedDiaryShowsOnTheChildsGrowthTree() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		GrowthDairyActivityTest.publishAndOpen("成长树上的一天");
		NewLifeGrowthTreeActivity tree = openTree();
		assertEquals("赵小雨", ((TextView) tree.findViewById(R.id.show_child_name_tv)).getText().toString());
		String shown = rows(tree);
		assertTrue(shown, shown.contains("|成长树上的一天|"));
	}

	@Test
	public void aParentFollowsAnotherChildAndSwitchesTheTreeToIt() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		// as the nearby parent's page starts it: that parent's children, id and mobile
		Intent intent = new Intent(AppSession.app(), NearbyDetailStuListActivity.class);
		intent.putExtra("studentInfo", "502,http://www.service.example/pres/child/502.png,张子涵;");
		intent.putExtra("toid", "1002");
		intent.putExtra("tomobile", "13900139000");
		final NearbyDetailStuListActivity follow = Robolectric.buildActivity(NearbyDetailStuListActivity.class, intent)
				.setup().get();
		final ListView children = (ListView) follow.findViewById(R.id.listview);
		AppSession.waitUntil("the children", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return children.getAdapter() != null;
			}
		});
		((CheckBox) children.getAdapter().getView(0, null, children).findViewById(R.id.item_select)).setChecked(true);
		follow.findViewById(R.id.save).performClick();
		AppSession.waitUntil("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView text = d == null ? null : (TextView) d.findViewById(R.id.alert_dialog_content);
				return text != null && "关注成功！".equals(text.getText().toString());
			}
		});

		final NewLifeGrowthTreeActivity tree = openTree();
		tree.findViewById(R.id.show_child_head_iv).performClick();
		Dialog change = ShadowDialog.getLatestDialog();
		Gallery gallery = (Gallery) change.findViewById(R.id.show_child_image_gallery);
		gallery.setSelection(gallery.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		change.findViewById(R.id.save_select_tv).performClick();
		AppSession.waitUntil("the followed child's timeline", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(tree).contains("今天子涵第一次自己骑自行车");
			}
		});
		assertEquals("张子涵", ((TextView) tree.findViewById(R.id.show_child_name_tv)).getText().toString());
	}

	@Test
	public void aParentCommentsOnARecordOfTheGrowthTree() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		Intent detail = GrowthDairyActivityTest.publishAndOpen("树上的这条要评论");
		NewLifeGrowthTreeActivity tree = openTree();
		ListView list = ((PullToRefreshListView) tree.findViewById(R.id.growth_tree_listview)).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent next = shadowOf(tree).getNextStartedActivity();
		assertEquals(detail.getStringExtra("masterid"), next.getStringExtra("masterid"));
		final GrowthDetailsWebviewActivity page = Robolectric.buildActivity(GrowthDetailsWebviewActivity.class, next).setup()
				.get();
		((EditText) page.findViewById(R.id.input_edittext)).setText("树上的评论");
		page.findViewById(R.id.chat_send).performClick();
		AppSession.waitUntil("the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((EditText) page.findViewById(R.id.input_edittext)).getText().length() == 0;
			}
		});
		String shown = GrowthDiaryDetailActivityTest.texts(GrowthDiaryDetailActivityTest.open(detail));
		assertTrue(shown, shown.contains("树上的这条要评论|树上的评论|"));
	}

	@Test
	public void followingWithoutAChosenChildAsksForOne() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		Intent intent = new Intent(AppSession.app(), NearbyDetailStuListActivity.class);
		intent.putExtra("studentInfo", "503,,陈一诺;");
		intent.putExtra("toid", "1003");
		intent.putExtra("tomobile", "13700137000");
		NearbyDetailStuListActivity follow = Robolectric.buildActivity(NearbyDetailStuListActivity.class, intent).setup().get();
		final ListView children = (ListView) follow.findViewById(R.id.listview);
		AppSession.waitUntil("the children", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return children.getAdapter() != null;
			}
		});
		follow.findViewById(R.id.save).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请选择关注的孩子", ((TextView) d.findViewById(R.id.alert_dialog_content)).getText().toString());
	}

	@Test
	public void theTreesMenuOpensThePublishingOfAnHonour() throws Exception {
		AppSession.login(GrowthDairyActivityTest.PARENT, GrowthDairyActivityTest.PASSWORD);
		NewLifeGrowthTreeActivity tree = openTree();
		tree.findViewById(R.id.show_menu_dialog_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.honour_linear).performClick();
		Intent next = shadowOf(tree).getNextStartedActivityForResult().intent;
		assertEquals(GrowupLogNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
	}
}
