package cc.leme.jf.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norneren.client.AppSession;
import com.norneren.client.ListRows;
import com.norneren.client.R;
import com.norneren.client.ui.LibrarySearchActivity;

/** What the student card and the school library keep: spending, sport, borrowed and found books. */
@RunWith(RobolectricTestRunner.class)
public class CardAndLibraryTest {

	@Before
	public void logIn() throws Exception {
		AppSession.login(AppSession.PARENT, AppSession.PASSWORD);
	}

	@Test
	public void aParentSeesTheCardSpending() throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(ConsumeActivity.class).setup().get().findViewById(R.id.listview);
		assertEquals(3, ListRows.atLeast(list, 3).getCount());
		assertEquals("食堂", ListRows.text(list, 0, R.id.tv_content1));
		assertEquals("12.00", ListRows.text(list, 0, R.id.tv_content2));
		assertEquals("李小明", ListRows.text(list, 0, R.id.tv_title));
	}

	@Test
	public void aParentSeesTheSportRecords() throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(SportActivity.class).setup().get().findViewById(R.id.listview);
		assertEquals(2, ListRows.atLeast(list, 2).getCount());
		assertEquals("运动步数(步)：2800", ListRows.text(list, 0, R.id.tv_content1));
	}

	@Test
	public void aParentSeesTheBorrowedBooksAndSearchesTheLibrary() throws Exception {
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		ListView borrowed = (ListView) library.findViewById(R.id.listview);
		assertEquals(2, ListRows.atLeast(borrowed, 2).getCount());
		library.findViewById(R.id.btn_new).performClick();
		Intent open = shadowOf(library).getNextStartedActivity();
		assertEquals(LibrarySearchActivity.class.getName(), open.getComponent().getClassName());

		LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class, open).setup().get();
		((EditText) search.findViewById(R.id.booktype)).setText("文学");
		search.findViewById(R.id.query).performClick();
		final ListView found = (ListView) search.findViewById(R.id.listview);
		assertEquals(2, ListRows.atLeast(found, 2).getCount());
		((EditText) search.findViewById(R.id.bookname)).setText("西游");
		search.findViewById(R.id.query).performClick();
		AppSession.waitUntil("one book", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ListRows.of(found).getCount() == 1;
			}
		});
		assertEquals("西游记（少儿版）", ListRows.text(found, 0, R.id.bookname));
	}
}
