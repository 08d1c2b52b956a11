/*
 * Shows a full-screen black pager of images, one ImageView per page created on demand and removed
 * when the pager drops it. It opens at the given index, and tapping any page closes the screen.
 */
package com.yh.sharecircle.bigphoto;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mylibrary.utils.ImageLoadUtil;
import com.yh.sharecircle.R;
import com.yh.sharecircle.activity.BaseActivity;

import java.util.ArrayList;

/**
 * The images of "image_urls" full screen, from "image_index"; a tap closes. An empty address
 * shows the placeholder of a missing avatar.
 */
public class BigPhotoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null, in which case getCount gives 0 and no page is built.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager pager = new ViewPager(this);
        // The pager needs an id for the framework to save and restore its state.
        pager.setId(R.id.viewPager);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(BigPhotoActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // An empty address uses the secret-avatar drawable as placeholder; any other
                // address shows black until loaded.
                ImageLoadUtil.loadImageView(urls.get(position), image, TextUtils.isEmpty(urls.get(position)) ? R.drawable.detail_avatar_secret : R.color.black);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
                // The returned object must be the added view itself, since isViewFromObject
                // matches by identity.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an index past the last page to the last one.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        setContentView(pager);
    }
}
