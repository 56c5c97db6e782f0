/*
 * Serves as a menu screen that opens one of several feature screens. initView makes this activity
 * the click listener for twelve views, and onClick maps the clicked view's id to an activity class
 * and starts it with a right-to-left slide. onResume and onPause bracket the visible period for
 * analytics and log one event on each resume.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norneren.client.R;
import com.norneren.client.ui.AttenceActivity;
import com.norneren.client.ui.DeputyActivity;
import com.norneren.client.ui.EFencesActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

/**
 * 成长页面select界面跳转
 */
public class MySchoolMoreActivity extends LemiActivity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_myschool_more);
		setBackEvent();
		initView();
	}
	
	private void initView(){
		// Each id registered here needs a matching case in onClick; a view without one does
		// nothing when clicked, because cls stays null.
		findViewById(R.id.attence).setOnClickListener(this);
		findViewById(R.id.mana_grade).setOnClickListener(this);
		findViewById(R.id.classDynamic).setOnClickListener(this);
		findViewById(R.id.syllabus).setOnClickListener(this);
		findViewById(R.id.classcontact).setOnClickListener(this);
		findViewById(R.id.sport).setOnClickListener(this);
		findViewById(R.id.dinner).setOnClickListener(this);
		findViewById(R.id.consume).setOnClickListener(this);
		findViewById(R.id.library).setOnClickListener(this);
		findViewById(R.id.cardsetting).setOnClickListener(this);
		findViewById(R.id.addcard).setOnClickListener(this);
		findViewById(R.id.efence).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Stays null for any id the switch does not handle, and the check after the switch then
		// skips starting anything.
		Class cls = null;
		switch(view.getId()){
		case R.id.addcard:
			cls=DeputyActivity.class;
			break;
		case R.id.efence:
			cls=EFencesActivity.class;
			break;
		case R.id.cardsetting:
			cls=ManageActivity.class;
			break;
		case R.id.attence:
			cls=AttenceActivity.class;
			break;
		case R.id.mana_grade:
			cls=FindGradeActivity.class;
			break;
		case R.id.classDynamic:
			cls=TeacherFeedActivity.class;
			break;
		case R.id.syllabus:
			cls=SyllabusActivity.class;
			break;
		case R.id.classcontact:
			cls=ClassContactActivity.class;
			break;
		case R.id.sport:
			cls=MyHealthDeviceListActivity.class;
			break;
		case R.id.dinner:
			cls=SchoolDinnerActivity.class;
			break;
		case R.id.consume:
			cls=ConsumeActivity.class;
			break;
		case R.id.library:
			cls=LibraryActivity.class;
			break;
		}
		if(null!=cls){
			Intent intent = new Intent(MySchoolMoreActivity.this, cls);
			startActivity(intent);
			// Must follow startActivity so it replaces the default animation for this transition.
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired so analytics can measure each visible
		// session. The event is recorded on every resume, including returns from the screens
		// opened here.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_more);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
