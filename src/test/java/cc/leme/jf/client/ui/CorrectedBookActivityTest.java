package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.TypeGridActivity;

@RunWith(RobolectricTestRunner.class)
public class CorrectedBookActivityTest {

	@Test
	public void aParentKeepsAWrongAnswerFiltersBySubjectAndDeletesIt() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
		CorrectedBookActivity book = Robolectric.buildActivity(CorrectedBookActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) book.findViewById(R.id.listview)).getRefreshableView();
		assertEquals(1, ListRows.atLeast(list, 1).getCount());

		book.findViewById(R.id.iv_new).performClick();
		Intent add = shadowOf(book).getNextStartedActivity();
		final CorrectedBookNewActivity entry = Robolectric.buildActivity(CorrectedBookNewActivity.class, add).setup().get();
		entry.findViewById(R.id.title_right).performClick();
		assertEquals(entry.getString(R.string.content_and_pictures_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		final Spinner type = (Spinner) entry.findViewById(R.id.correct_type);
		AppSession.waitUntil("the subjects", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return type.getCount() == 3;
			}
		});
		type.setSelection(0);
		((EditText) entry.findViewById(R.id.correct_content)).setText("“晴”字写成了“睛”。");
		entry.findViewById(R.id.title_right).performClick();
		AppSession.waitUntil("the saved entry", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return entry.isFinishing();
			}
		});
		shadowOf(book).receiveResult(add, shadowOf(entry).getResultCode(), null);
		assertEquals(2, ListRows.atLeast(list, 2).getCount());
		assertEquals("“晴”字写成了“睛”。", ListRows.text(list, 0, R.id.tv_content));

		book.findViewById(R.id.tv_title).performClick();
		Intent subjects = shadowOf(book).getNextStartedActivity();
		assertEquals(TypeGridActivity.class.getName(), subjects.getComponent().getClassName());
		TypeGridActivity grid = Robolectric.buildActivity(TypeGridActivity.class, subjects).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		for (int i = 0; i < cells.getChildCount(); i++) {
			if (((TextView) cells.getChildAt(i).findViewById(R.id.tv_type)).getText().toString().equals("语文")) {
				cells.performItemClick(cells.getChildAt(i), i, i);
			}
		}
		shadowOf(book).receiveResult(subjects, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertEquals("语文", ((TextView) book.findViewById(R.id.tv_title)).getText().toString());
		AppSession.waitUntil("the Chinese entries", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ListRows.of(list).getCount() == 1;
			}
		});
		assertEquals("“晴”字写成了“睛”。", ListRows.text(list, 0, R.id.tv_content));

		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppSession.waitUntil("the deletion", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "删除成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, ListRows.of(list).getCount());
	}

	@Test
	public void aPullUpAfterANewEntryBringsTheNextPage() throws Exception {
		AppSession.login("13600136000", "222222");
		// eleven entries, one more than a page, sent as the entry screen sends them
		List<JsonRequest> requests = new ArrayList<JsonRequest>();
		for (int i = 0; i < 11; i++) {
			JsonRequest req = new JsonRequest();
			req.put("cmd", "105");
			req.put("action", "2");
			req.put("tid", AppSession.app().getMy().getId());
			req.put("cid", AppSession.app().getCid());
			req.put("content", "第" + i + "题");
			requests.add(req);
		}
		AppSession.sendAll(requests);
		ActivityController<CorrectedBookActivity> screen = Robolectric.buildActivity(CorrectedBookActivity.class).setup();
		CorrectedBookActivity book = screen.get();
		PullToRefreshListView pull = (PullToRefreshListView) book.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		ListRows.atLeast(list, 10);
		// back from the entry screen with a new entry, then a pull-up
		book.findViewById(R.id.iv_new).performClick();
		// page 1's answer sets the adapter again, which wraps it anew in the list's headers
		final Object shown = list.getAdapter();
		shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivity(), 1, null);
		AppSession.waitUntil("page 1 again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != shown;
			}
		});
		assertEquals(10, ListRows.of(list).getCount());
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullUpToRefresh(pull);
		AppSession.waitUntil("the next page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ListRows.of(list).getCount() >= 11;
			}
		});
		// the entry screen opened and left without an entry, then a pull-up: no page comes twice
		final int rows = ListRows.of(list).getCount();
		book.findViewById(R.id.iv_new).performClick();
		screen.pause().stop();
		screen.restart().start().resume();
		shadowOf(book).receiveResult(shadowOf(book).getNextStartedActivity(), 0, null);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullUpToRefresh(pull);
		AppSession.waitUntil("the end of the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "没有内容可以加载了！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(rows, ListRows.of(list).getCount());
		// leaving the screen sets its page back to 1 for the next one
		book.finish();
		screen.pause().stop();
	}
}
