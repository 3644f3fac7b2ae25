/*
 * Hosts four child activities in a TabHost and switches between them through a hidden RadioGroup.
 * Each check change runs onCheckedChanged, which picks a slide direction by comparing the new
 * index with the previous one. onCreate also starts RequestDataAsy to fetch the category tree. Its
 * onPostExecute regroups the flat list so that every three entries make one list row (a header
 * row, then children padded to full rows) and hands it to MyAdapter. The back key either closes
 * the sliding MyFrameLayout panel, tracked by isClose, or shows the exit dialog. onDismiss ends
 * the app only when the exit button has set the exit flag.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.Categories;
import com.dradevik.entity.IndexAdapterData;
import com.dradevik.entity.IndexCategory;
import com.dradevik.json.parser.IndexCategoryParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.UtilsLog;
import com.dradevik.view.DradeVikDialog;
import com.dradevik.view.MyFrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,
		DialogInterface.OnDismissListener {

	public static final String TAB_INDEX = "tab_index";
	public static final String TAB_SEARCH = "tab_search";
	public static final String TAB_MORE = "tab_more";
	public static final String TAB_INFO = "tab_info";
	private RadioButton[] radioButtons;
	private TabHost host;
	private Context mContext;
	/**
	 * Index of the last selected tab. It is -1 until the first check and is compared with the new
	 * index to choose the slide direction.
	 */
	private int oldSwitchId = -1;
	private Animation animationRightIn, animationRightOut, animationLeftIn,
			animationLeftOut;
	/**
	 * True until the first tab selection, which switches tabs without animation.
	 */
	private  boolean firstCreate;
	private MyApplication mApp;
	/**
	 * Set only by the dialog's exit button and read in onDismiss, because both buttons end in the
	 * same dismiss callback.
	 */
	private boolean exit;
	public static String from;
	public static boolean isSift = false;
	private MyFrameLayout mScrollView;
	ListView lv_list_bg;
	IndexCategory mIndexCategory;
	/**
	 * Tracks whether the sliding panel is closed. slide() flips it, and onKeyDown reads it to
	 * choose between closing the panel and asking to exit.
	 */
	public boolean isClose = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		exit = false;
		mApp = MyApplication.getSelf();
		firstCreate = true;
		setContentView(R.layout.main_tab);
		mScrollView = (MyFrameLayout) findViewById(R.id.fl_layout);
		lv_list_bg = (ListView) findViewById(R.id.lv_list_bg);
		host = getTabHost();
		// The order of these addTab calls fixes the tab indices 0 to 3 that onCheckedChanged
		// passes to host.setCurrentTab.
		host.addTab(host.newTabSpec(TAB_INDEX).setIndicator(TAB_INDEX 
				).setContent(new Intent(this, IndexActivity.class)));
		host.addTab(host.newTabSpec(TAB_SEARCH).setIndicator(TAB_SEARCH
				).setContent(new Intent(this, ShopListActivity.class)));

		host.addTab(host.newTabSpec(TAB_INFO).setIndicator(TAB_INFO
				).setContent(new Intent(this, ShopCarActivity.class)));
		host.addTab(host.newTabSpec(TAB_MORE).setIndicator(TAB_MORE
				).setContent(new Intent(this, MoreActivity.class)));

		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		// The group stays hidden; tabs are switched by checking its buttons from code, as
		// switchTab does.
		radioGroup.setVisibility(View.GONE);
		// Only slots 0 to 3 are filled by the loop below; slot 4 stays null, and onCheckedChanged
		// checks for that.
		radioButtons = new RadioButton[5];
		for (int i = 0; i < 4; i++) {
			// Buttons are looked up by the tags radio_button0 to radio_button3 in the layout.
			radioButtons[i] = (RadioButton) radioGroup
					.findViewWithTag("radio_button" + i);
			radioButtons[i].setOnCheckedChangeListener(this);
		}

		// switchid must be 0 to 3 and defaults to 0 when the extra is absent. Checking the button
		// fires onCheckedChanged, which selects the tab.
		int switchid = getIntent().getIntExtra("switchid", 0);
		radioButtons[switchid].setChecked(true);

		animationRightIn = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		animationRightOut = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		animationLeftIn = AnimationUtils
				.loadAnimation(this, R.anim.push_left_in);
		animationLeftOut = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		
		HashMap<String, String> data = new HashMap<String,String>();
		data.put("method_name", "/Mobile_Product/Categories");
		new RequestDataAsy().execute(data);
	}
	  public void initDistance(View view) {
	        mScrollView.init(view);
	    }
	    /**
	     * Toggles the panel. When isClose is true it clears the flag and opens the panel with
	     * mScrollView.slide(); otherwise it sets the flag again and calls back().
	     */
	    public void slide() {
	    	 if(isClose){
	    		 isClose = false;
	    		 mScrollView.slide();
	    	 }else{
	    		 isClose = true;
	    		 mScrollView.back();
	    	 }
	    }
	/**
	 * Child activities can change tabs through this. The check fires onCheckedChanged, so the same
	 * animation rules apply; switchid must be 0 to 3.
	 */
	public void switchTab(int switchid){
		radioButtons[switchid].setChecked(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {

		case KeyEvent.KEYCODE_SEARCH:
			// the search key is swallowed
			flag = true;
			break;

		case KeyEvent.KEYCODE_BACK:
			UtilsLog.i("msg", "main tab activity back"+this.oldSwitchId);
			// Repeat events from holding the key are ignored, so one press either shows one dialog
			// or closes the panel once.
			if (event.getRepeatCount() == 0) {
				// With the panel open, back closes it instead of asking to exit.
				if(isClose == true){
					showDialog(0);
				}else{
					slide();
				}
				
			}
			// Back is always consumed here, so the default handling of the key never runs.
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the exit confirmation used by showDialog(0). The id is not checked, so any id
		// gets this dialog.
		Dialog dialog = new DradeVikDialog.Builder(mContext)
				.setTitle(R.string.dialog_title)
				.setIcon(R.drawable.dialog_alert_icon)
				.setMessage(R.string.dialog_exit_message)
				.setPositiveButton(R.string.dialog_exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// user click exit
								exit = true;
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// user click cancel
								dialog.dismiss();
							}
						}).create();
		// Both buttons dismiss, so onDismiss runs either way and relies on the exit flag to tell
		// them apart.
		dialog.setOnDismissListener(this);
		return dialog;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored; the newly checked button drives the whole update.
		if (isChecked) {
			// Walks all five slots. The matching button gets the selected color and its tab; every
			// other non-null button gets the unselected color.
			for (int i = 0; i < radioButtons.length; i++) {
				if (buttonView == radioButtons[i]) {
					if(firstCreate){
						radioButtons[i].setTextColor(0xFF29A1FB);
						host.setCurrentTab(i);
					}else {
						// A lower index slides right and a higher one slides left. The out
						// animation starts on the current view before setCurrentTab, then the in
						// animation runs on the new current view. For example, going from tab 3 to
						// tab 1 uses animationRightOut then animationRightIn.
						if (oldSwitchId > i) {
							host.getCurrentView().startAnimation(animationRightOut);
							radioButtons[i].setTextColor(0xFF29A1FB);
							host.setCurrentTab(i);
							host.getCurrentView().startAnimation(
									animationRightIn);
						} else if (oldSwitchId < i) {
							host.getCurrentView().startAnimation(animationLeftOut);
							radioButtons[i].setTextColor(0xFF29A1FB);
							host.setCurrentTab(i);
							host.getCurrentView().startAnimation(animationLeftIn);
						}
					}
					
					// Both values are updated even on the first selection, so later switches
					// animate relative to it.
					firstCreate = false;
					oldSwitchId = i;
				} else {
					if (radioButtons[i] != null) {
						radioButtons[i].setTextColor(0xFF666666);
					}
				}
			}
		}
	}

	/**
	 * Runs only after the exit button: it ends the app through MyApplication, removes the hosted
	 * tab activities, then finishes this one.
	 */
	public void onDismiss(DialogInterface dialog) {
		// user click exit
		if (exit) {
			mApp.exit();
			this.getLocalActivityManager().removeAllActivities();
			this.finish();
		}
	}
	/**
	 * Renders mIndexCategory.data after onPostExecute has laid it out in groups of three entries,
	 * one group per list row.
	 */
	class MyAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			// Uses integer division by 3. For example, 9 entries give 3 rows; onPostExecute pads
			// each group so the length is a multiple of 3.
			return mIndexCategory != null && mIndexCategory.data != null ? mIndexCategory.data.size() / 3 : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			UtilsLog.i("msg", "lv_list_bg");
			// A fresh row is inflated on every call, so views added to ll_tea_type never pile up
			// from a recycled row.
			convertView  = getLayoutInflater().inflate(R.layout.main_tab_item, null);
			//tea type
			
			final Categories c = mIndexCategory.data.get(position * 3);
			// Only the row's first entry, at position*3, decides the row type: a level 1 entry
			// makes a title row, and anything else makes a row of child cells.
			LinearLayout ll_tea_type = (LinearLayout) convertView.findViewById(R.id.ll_tea_type);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_tea_type);
			Log.i("aa","position"+position);
			// A null first entry only clears the padding and leaves the inflated layout as it is.
			if(c == null){
				ll_tea_type.setPadding(0, 0, 0, 0);
			}else if("1".equals(c.level)){
				ll_tea_type.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				tv.setText(c.category_name);
			}else{
				ll_tea_type.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp_type = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp_type.weight = 1;
				lp_type.gravity = Gravity.CENTER;
				TextView tv1 = new TextView(mContext);
				TextView tv2 = new TextView(mContext);
				TextView tv3 = new TextView(mContext);
				TextView tv4 = new TextView(mContext);
				tv1.setTextColor(0xFF333333);
				tv2.setTextColor(0xFF333333);
				tv3.setTextColor(0xFF333333);
				tv4.setTextColor(0xFF333333);
				tv1.setGravity(Gravity.CENTER);
				tv2.setGravity(Gravity.CENTER);
				tv3.setGravity(Gravity.CENTER);
				tv4.setGravity(Gravity.CENTER);
				tv1.setText(mIndexCategory.data.get(position*3).category_name);
				tv2.setText(mIndexCategory.data.get(position*3+1).category_name);
				tv3.setText(mIndexCategory.data.get(position*3+2).category_name);
				// tv4 is a spacer filled from a new Categories; it gets no tag and no click
				// listener.
				tv4.setText(new Categories().category_name);
				ll_tea_type.addView(tv1, lp_type);
				ll_tea_type.addView(tv2, lp_type);
				ll_tea_type.addView(tv3, lp_type);
				
				lp_type.weight = 2;
				ll_tea_type.addView(tv4, lp_type);
				// Each cell carries its Categories as a tag, so the click handler reads the
				// category from the clicked view.
				tv1.setTag(mIndexCategory.data.get(position*3));
				tv2.setTag(mIndexCategory.data.get(position*3+1));
				tv3.setTag(mIndexCategory.data.get(position*3+2));
				tv1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Categories c = (Categories) v.getTag();
						// A cell whose category_id StringUtils.isNullOrEmpty rejects does nothing
						// when clicked.
						if(!StringUtils.isNullOrEmpty(c.category_id)){
						Intent intent = new Intent();
						intent.putExtra("category_id", c.category_id);
						intent.setClass(mContext, ProductListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});
				tv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Categories c = (Categories) v.getTag();
						if(!StringUtils.isNullOrEmpty(c.category_id)){
						 Intent intent = new Intent();
						 intent.putExtra("category_id", c.category_id);
						 intent.setClass(mContext, ProductListActivity.class);
						 startActivity(intent);
						 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						
					}
				});
				tv3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Categories c = (Categories) v.getTag();
						if(!StringUtils.isNullOrEmpty(c.category_id)){
						Intent intent = new Intent();
						intent.putExtra("category_id", c.category_id);
						intent.setClass(mContext, ProductListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						 }
					}
				});
			}
			
			return convertView;
		}
		
		
	}

	/**
	 * Fetches categories off the main thread. Any exception during loading or parsing is printed
	 * and yields null, which onPostExecute ignores, leaving the list without an adapter.
	 */
	class RequestDataAsy extends  AsyncTask<HashMap<String,String>,Void,IndexCategory>{

		@Override
		protected IndexCategory doInBackground(
				HashMap<String, String>... params) {
			IndexCategory categoryData = null;
			try{
				HashMap<String,String> param = params[0];
				if(param == null){
					return null;
				}
				String json = LoadDataFromJson.getString(param); 
			
				// parser() builds the IndexCategory from the response; parserList returns null
				// here.
				categoryData = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
					
					public <T> T parser(String json) {
						return (T) new IndexCategoryParser(json).getBean();
					}
					
					public <T> List<T> parserList(String json) {
						return null;
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			return categoryData;
		}

		@Override
		protected void onPostExecute(IndexCategory result) {
			// Only status 1 counts as success; any other result leaves the list unfilled.
			if(result != null && result.status == 1){
				mIndexCategory = result;
				HashMap<String,IndexAdapterData> indexAdapter = new HashMap<String,IndexAdapterData>();
				// First pass groups the entries. Each level 1 entry adds a group keyed by its
				// category_id. Every other entry joins the group whose key equals its parent_id,
				// but only if that group was created earlier in the list, so a child listed before
				// its parent is dropped.
				for(int i = 0;i<mIndexCategory.data.size();i++){
					Categories c = mIndexCategory.data.get(i);
					if("1".equals(c.level)){
						IndexAdapterData category = indexAdapter.get(c.parent_id);
						if(category == null){
							category = new IndexAdapterData();
							category.categories = c;
							indexAdapter.put(c.category_id, category);
						}
						Log.i("aa", "category_id"+c.category_id);
					}else{
						IndexAdapterData category = indexAdapter.get(c.parent_id);
						if(category != null){
							Log.i("aa", "parent_id"+c.parent_id);
							category.data.add(c);
						}
					}
				}
				// The list is rebuilt in place from the groups. Group order follows HashMap
				// iteration order, not the server's order.
				mIndexCategory.data.clear();
				 Iterator<Map.Entry<String, IndexAdapterData>> entries = indexAdapter.entrySet().iterator();   
			        while (entries.hasNext()) {   
			            Map.Entry<String, IndexAdapterData> entry = entries.next();   
			            // Header row: the parent plus two blank entries, so it fills exactly three
			            // slots.
			            mIndexCategory.data.add(entry.getValue().categories);
			            mIndexCategory.data.add(new Categories());
			            mIndexCategory.data.add(new Categories());
			            for(int i = 0;i<entry.getValue().data.size();i++){
			            	mIndexCategory.data.add(entry.getValue().data.get(i));
			            }
			            
			            // pad the children to a full row of three
			            int size = 3-entry.getValue().data.size()%3;
			            // With 5 children, 3 - 5%3 = 1, so one blank entry makes 6. With 3
			            // children the result is 3 and nothing is added. With 0 children the group
			            // is only its header row.
			            if(size != 3){
			            	for(int i = 0;i<size;i++){
			            		mIndexCategory.data.add(new Categories());
			            	}
			            }
			        } 
				  UtilsLog.i("msg", "lv_list_bg");
				// MyAdapter reads mIndexCategory directly, so it is set only after the list has
				// been rebuilt.
				lv_list_bg.setAdapter(new MyAdapter());
			}
			
			super.onPostExecute(result);
		}
		
	}

}
