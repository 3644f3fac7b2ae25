/*
 * Shows the introduction pages as a PhotoGallery of drawables with a page indicator, and moves on
 * to MainTabActivity from the last page. Moving on stores Apn.version under "appversion" through
 * ShareUtils, starts MainTabActivity with an animation and finishes this screen. There are two
 * ways to get there: tapping the last page's image, or two handleLogic calls while endIndex equals
 * the page count. In the second case the runnable's first run arms ok and its second run acts on
 * it. onCreate also starts a background thread that sets up the database through DBFileManager.
 */
package com.dradevik.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.manager.DBFileManager;
import com.dradevik.net.Apn;
import com.dradevik.utils.ShareUtils;
import com.dradevik.utils.UtilsLog;
import com.dradevik.view.PhotoGallery;

public class IntroductActivity extends BaseActivity implements PhotoGallery.IPhotoGalleryListener {
    private PhotoGallery pg_introduct;
    private BaseAdapter adapter;
    private LinearLayout ll_introduct_index;
    /**
     * Each entry is one gallery page; with a single drawable, the first page is also the last.
     */
    int[] resIds = {R.drawable.splash_bg};
    //是否第二次滑动到了最后
    private boolean ok;
    /**
     * Set to position + 1 of the view most recently bound in getView, so it equals the page count
     * once the last page has been built.
     */
    private int endIndex;
    /**
     * Created in the constructor, so the Handler binds to the looper of the thread that builds the
     * activity; the same runnable instance is posted and removed.
     */
    private final Handler  handler;
    private final Runnable runnable;
    String url;
    public IntroductActivity()
    {
        handler = new Handler();
        runnable = new Runnable() {
            
            @Override
            public void run()
            {
                // Acts only if an earlier run already set ok; the first run at the last page only
                // arms it below.
                if(ok)
                {
                	ShareUtils util = new ShareUtils(mContext);
                	util.setStringForShare("appversion", "appversion", Apn.version);
                    startActivityForAnima(new Intent(mContext, MainTabActivity.class));
                    finish();
                }
                // ok is worked out again after every run. Example with one page: getView sets
                // endIndex to 1, the first run sets ok to true, and the next posted run opens the
                // main screen.
                if(endIndex != adapter.getCount())
                {
                    ok = false;
                } else
                {
                    ok = true;
                }
            }
        };
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduct);
        pg_introduct = (PhotoGallery)findViewById(R.id.pg_introduct);
        ll_introduct_index = (LinearLayout)findViewById(R.id.ll_introduct_index);
        adapter = new GalleryAdapter();
        pg_introduct.setAdapter(adapter);
        pg_introduct.setPhotoGalleryListener(this);
        pg_introduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Database setup runs off the main thread, and nothing here waits for it to finish.
        new Thread(new Runnable() {
            
            @Override
            public void run()
            {
                UtilsLog.i("msg", "init db start!");
                DBFileManager.initDB(mContext);
                UtilsLog.i("msg", "init db end!");
            }
        }).start();
    }

    public class GalleryAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return resIds.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Each item is the drawable resource id of its page.
            return Integer.valueOf(resIds[position]);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	int resId = resIds[position];
        	HoldeView holdeView = null;
        	if(convertView == null)
        	{
        		 convertView = LayoutInflater.from(mContext).inflate(R.layout.introduct_item, null);
                 holdeView = new HoldeView();
                 holdeView.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
                 holdeView.iv_glide = (ImageView)convertView.findViewById(R.id.iv_glide);
                 convertView.setTag(holdeView);
        	}
        	else{
        		
        		holdeView = (HoldeView)convertView.getTag();
        	}
            if(holdeView.iv_image  != null)
            {
            	// Only the last page's image gets the click handler that opens the main screen.
            	if(position == resIds.length - 1){
            		holdeView.iv_image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
			            	ShareUtils util = new ShareUtils(mContext);
			            	util.setStringForShare("appversion", "appversion", Apn.version);
							startActivityForAnima(new Intent(mContext, MainTabActivity.class));
			                finish();
						}
					});
            	}
            	 holdeView.iv_image.setImageResource(resId);
            }
            // Page 0 plays the arrow animation; every other page hides the arrow view.
            if(position == 0){
            	if(holdeView.iv_glide  != null)
                {
            		Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.gui_arrow);
            		holdeView.iv_glide.setAnimation(mAnimation);
            		mAnimation.start();
                }
            }
            else
            {
            	 holdeView.iv_glide.setVisibility(View.GONE);
            }
            endIndex = position+1;
            return convertView;
        }
        
        private class HoldeView{
        	ImageView iv_image = null;
        	ImageView iv_glide = null;
        }

    }

    public boolean onKeyDown(int keycode, KeyEvent event)
    {
        // The back key is consumed and does nothing on this screen.
        if(keycode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keycode, event);
    }

    /**
     * Rebuilds the indicator row from scratch. Every page adds a dot image. The page whose index
     * equals id also gets a bold white numbered TextView placed just before its dot, which is
     * hidden. Example: with three pages and id 1, the row is dot, "2", hidden dot, dot. An id
     * outside the page range gives only plain dots.
     */
    public void setCurPage(int id)
    {
        int i;
        ll_introduct_index.removeAllViews();
        for(i = 0; i < resIds.length; i++)
        {
            ImageView imgCur = new ImageView(mContext);
            imgCur.setBackgroundResource(R.drawable.index_num);
            imgCur.setId(i);
            // The margins are in pixels.
            android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            imgCur.setLayoutParams(layoutParams);
            if(imgCur.getId() == id)
            {

               String source  = "<b><i><font color='white'>"+(i+1)+"</font></i></b>";
               
               TextView tv = new TextView(this);
               imgCur.setVisibility(View.GONE);
               tv.setLayoutParams(layoutParams);
               tv.setBackgroundResource(R.drawable.index_num_select);
               tv.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
               tv.setTextSize(11);
               tv.setGravity(Gravity.CENTER);
               tv.setPadding(0, 0, 3, 0);
               tv.setText(Html.fromHtml(source));
               SpannableStringBuilder builder = new SpannableStringBuilder(""+(i+1));
               builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               ll_introduct_index.addView(tv);
            }
            ll_introduct_index.addView(imgCur);
        }
    }

    public void handleAnim()
    {
    	
    }

    /**
     * Posts the runnable after 100 ms while the last page is the most recently built one;
     * otherwise it disarms ok, so reaching the end has to start over.
     */
    public void handleLogic()
    {
        if(endIndex == adapter.getCount())
            handler.postDelayed(runnable, 100L);
        else
            ok = false;
    }

    /**
     * Clears ok and drops any pending run, so a launch waiting on the handler is stopped and the
     * next handleLogic call at the end must arm it again.
     */
    public void cancelLogic()
    {
        ok = false;
        handler.removeCallbacks(runnable);
    }

}
