/*
 * Builds one page per URL passed in the intent, each an ImageView loaded through Universal Image
 * Loader, and hands them to a ViewPager opened at the given position. A label at the bottom shows
 * the 1-based index over the total. Until its bitmap arrives, a picture sits in a centered box of
 * the static imageSize when that is set, then grows to fill its page. Tapping any page closes the
 * screen.
 */
package com.wellatec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wellatec.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, swiped one by one, starting at the tapped one. While a picture loads its
 * page holds a box of imageSize (the tapped thumbnail's size); a tap closes the screen.
 */
public class ImagePagerActivity extends Activity implements ViewPager.OnPageChangeListener {

    public static final String INTENT_IMGURLS = "imgurls";
    public static final String INTENT_POSITION = "position";
    /**
     * Set by the caller before starting; null means each image view takes the page's default
     * layout.
     */
    public static ImageSize imageSize;

    private TextView indexView;
    private List<String> urls;

    /**
     * The list is copied into an ArrayList because this intent extra only accepts that type;
     * position indexes into imgUrls.
     */
    public static void startImagePagerActivity(Context context, List<String> imgUrls, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(INTENT_IMGURLS, new ArrayList<>(imgUrls));
        intent.putExtra(INTENT_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra(INTENT_IMGURLS);
        // Defaults to the first picture when no position is given.
        int position = getIntent().getIntExtra(INTENT_POSITION, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        ViewPager pager = new ViewPager(this);
        indexView = new TextView(this);
        indexView.setTextColor(0xffffffff);
        root.addView(pager);
        root.addView(indexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        // All pages are built up front, so every URL starts loading at once, not when its page is
        // reached.
        List<View> pages = new ArrayList<>();
        for (String url : urls) {
            pages.add(createPage(url));
        }
        pager.setAdapter(new ViewPagerAdapter(pages));
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(position);
        // Called by hand because setCurrentItem(0) on a fresh pager does not change the page and
        // reports no selection, which would leave the label empty.
        onPageSelected(position);
    }

    private View createPage(String url) {
        FrameLayout page = new FrameLayout(this);
        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // While loading, the page shows a box of the tapped thumbnail's size, centered.
        if (imageSize != null) {
            page.addView(imageView, new FrameLayout.LayoutParams(imageSize.getWidth(), imageSize.getHeight(), Gravity.CENTER));
        } else {
            page.addView(imageView);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Once loaded, the view is stretched over the whole page and FIT_CENTER scales the
                // bitmap to fit it, keeping its proportions.
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        return page;
    }

    @Override
    public void onPageSelected(int position) {
        // Example: position 2 with five URLs reads "3/5".
        indexView.setText((position + 1) + "/" + urls.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
