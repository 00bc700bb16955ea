/*
 * Shows three guide images in a swipeable gallery and reveals a start button only while the last
 * image is selected. Tapping the button closes the guide. When the launching intent's FROM extra
 * is "start" (case ignored), it first opens the main screen and forwards the same extras.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.view.MyGallery;
import com.belbevik.beiguo.view.UserGuideAdapter;

/**
 * 引导页
 *
 */
public class UserGuideActivity extends BaseActivity implements AdapterView.OnItemSelectedListener  {

	Context context;
	MyGallery mygallery = null;
	UserGuideAdapter guideadapter = null;
	private Button btn_start;
	
	/**
	 * The array order is the page order, and its last index decides when the start button appears.
	 */
	private Integer[] imageIds = {
			R.drawable.pic_begin_1,
            R.drawable.pic_begin_2,
            R.drawable.pic_begin_3
    };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userguide);
		
		context = this;
		
        btn_start = (Button) findViewById(R.id.btn_start);
        
        mygallery = (MyGallery) findViewById(R.id.mygallery);
		mygallery.setOnItemSelectedListener(this);
		// Full opacity for unselected items and no fading edge keep neighbouring images looking
		// the same as the selected one.
		mygallery.setUnselectedAlpha(1.0f);
		mygallery.setFadingEdgeLength(0);
		

		guideadapter = new UserGuideAdapter(this); //适配器
		// The image list is given to the adapter before the adapter is attached to the gallery.
		guideadapter.setList(imageIds);
		mygallery.setAdapter(guideadapter);

		btn_start.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	start();
		    }
		});

	}

    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    /**
     * 显示主页面
     */
    private void start(){
        // With the literal on the left, a missing FROM extra compares as false, so the guide
        // simply finishes without opening the main screen.
        if("start".equalsIgnoreCase(getIntent().getStringExtra("FROM"))){
        	Intent intent = new Intent(context, MainActivity.class);
			// putExtras copies every extra of the launching intent onto the new one.
			intent.putExtras(getIntent());
			startActivity(intent);
        }
        this.finish();
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			// With three images only position 2 shows the button. Swiping back to an earlier page
			// hides it again.
			if (position == imageIds.length - 1) {
				btn_start.setVisibility(View.VISIBLE);
			}else {
				btn_start.setVisibility(View.GONE);
			}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
