/*
 * Shows the guide images in a swipeable pager, and on a button tap opens WelcomeActivity and
 * closes itself. The pager adapter builds one ImageView per page from guideImages, so the page
 * count always equals the array length (three here, as AppTest checks).
 */
package com.elraro.i36g.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elraro.i36g.R;

/**
 * 引导页面：首次启动时翻看引导图片，点击按钮进入应用
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Page order follows this array, and adding a drawable here adds a page with no other change.
	 */
	private final int[] guideImages = { R.drawable.bbx_guide,
			R.drawable.hlw_guide, R.drawable.wfx_guide };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return guideImages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page key that instantiateItem returns is the ImageView itself, so an
				// identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GuideActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(guideImages[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.guide_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, WelcomeActivity.class));
				// Finishing ends the guide, so Back from the welcome screen does not come back to
				// it.
				finish();
			}
		});
	}
}
