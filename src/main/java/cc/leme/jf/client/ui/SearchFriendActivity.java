package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norneren.client.R;
import com.norneren.client.im.AttentMyContantActivity;
import com.norneren.client.ui.LemiActivity;

/**
 * Finds people to add as friends: by phone number or name (shown by SearchFriendResultActivity) or
 * from the phone's address book. With "hide" the search box is hidden and "title" is shown, for
 * recommending the app to friends. A sent friend request (result 300) closes it with the same
 * result.
 */
public class SearchFriendActivity extends LemiActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend);
		setBackEvent();
		String title = getIntent().getStringExtra("title");
		setItemText(R.id.tv_common_title, title != null ? title : getString(R.string.search_friend_title));
		if (getIntent().getBooleanExtra("hide", false)) {
			findViewById(R.id.search_friend_bar).setVisibility(View.GONE);
		}
		findViewById(R.id.search_friend_search).setOnClickListener(this);
		findViewById(R.id.search_friend_contacts).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.search_friend_search) {
			String keyword = getEditText(R.id.search_friend_keyword).trim();
			if (keyword.isEmpty()) {
				showDialogOne(this, getString(R.string.prompt), getString(R.string.search_friend_empty));
				return;
			}
			hideSoftInputView();
			intent = new Intent(this, SearchFriendResultActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("type", SearchFriendResultActivity.RESULT_FRIEND);
		} else {
			intent = new Intent(this, AttentMyContantActivity.class);
		}
		startActivityForResult(intent, 300);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 300) {
			setResult(300, new Intent());
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		}
	}
}
