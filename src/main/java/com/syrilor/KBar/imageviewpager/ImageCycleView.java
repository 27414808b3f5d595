/*
 * A horizontal pager that fills the whole view, one ImageView per URL. Each call to
 * setImageResources installs a new adapter. The adapter builds a page's ImageView when the pager
 * needs it, starts the image load into it, and removes the view again when the pager drops the
 * page.
 */
package com.syrilor.KBar.imageviewpager;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告轮播：每页一张图片，由应用的 ImageLoader 加载，点击时回调 onImageClick。
 */
public class ImageCycleView extends LinearLayout {

	private ViewPager mViewPager;

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The list is read on every getCount and page build, not copied. The listener is called
	 * without a null check, so it must not be null.
	 */
	public void setImageResources(final ArrayList<String> imageUrlList, final ImageCycleViewListener imageCycleViewListener) {
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrlList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This works because instantiateItem returns the ImageView itself as the page's
				// key object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured when the page is built, so it is that page's index
						// into imageUrlList.
						imageCycleViewListener.onImageClick(position, v);
					}
				});
				ImageLoader.getInstance().displayImage(imageUrlList.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public static interface ImageCycleViewListener {
		public void onImageClick(int position, View imageView);
	}
}
