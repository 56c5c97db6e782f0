/*
 * A plain stand-in for the Rong IM SDK's kit: the conversation list. No message ever arrives, so
 * the list is empty whatever conversation types its uri names.
 */
package io.rong.imkit.fragment;

import java.util.ArrayList;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ConversationListFragment extends Fragment {

	public static ConversationListFragment getInstance() {
		return new ConversationListFragment();
	}

	public void setUri(Uri uri) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>()));
		return list;
	}
}
