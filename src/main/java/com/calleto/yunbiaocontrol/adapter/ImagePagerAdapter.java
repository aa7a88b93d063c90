/*
 * Pages through an array of image URLs in a ViewPager, one inflated page per URL, with images
 * loaded by Universal Image Loader using memory and disk caching. Tapping the image on any page
 * toggles a controls layout supplied by the caller. The shown/hidden flag lives in the adapter, so
 * every page shares one state. Each inflated page is itself the key object returned to the pager,
 * which is what isViewFromObject compares and destroyItem removes.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calleto.yunbiaocontrol.R;

public class ImagePagerAdapter extends PagerAdapter {

    private String[] urls;
    private Context context;
    private final ImageLoader imageLoader;
    /**
     * Starts true, so the first tap on any image shows the controls.
     */
    private boolean controlsHidden = true;
    private RelativeLayout controlsLayout;

    /**
     * RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving bitmap memory
     * but dropping alpha. EXACTLY scales the decoded image to the target view size, and each image
     * fades in over 300 ms.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    public ImagePagerAdapter(Context context, String[] urls, RelativeLayout controlsLayout) {
        this.context = context;
        this.urls = urls;
        imageLoader = ImageLoader.getInstance();
        this.controlsLayout = controlsLayout;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = View.inflate(context, R.layout.item_imagerloader_vp, null);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_edit_item_pic);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // displayImage returns at once and fills the view later, so the page is added to the pager
        // before its bitmap arrives.
        imageLoader.displayImage(urls[position], imageView, displayOptions);
        ((ViewPager) view).addView(imageLayout, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 点击图片切换控制栏的显示和隐藏
                if (controlsHidden) {
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsHidden = false;
                } else {
                    controlsLayout.setVisibility(View.GONE);
                    controlsHidden = true;
                }
            }
        });
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
