package com.garbenex.tjjnPublic.flashview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenex.tjjnPublic.flashview.listener.FlashViewListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's advertisement banner: one page per image URI, loaded with Picasso, turning to
 * the next page every few seconds while there is more than one. A tap on a page calls the
 * FlashViewListener with that page's index.
 */
public class FlashView extends FrameLayout {

    /** Time a page stays before the banner turns to the next one. */
    private static final long ADVANCE_DELAY_MS = 4000;

    private final ViewPager pager;
    private final List<ImageView> pages = new ArrayList<ImageView>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FlashViewListener listener;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
                handler.postDelayed(this, ADVANCE_DELAY_MS);
            }
        }
    };

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // pages are replaced wholesale by setImageUris
                return POSITION_NONE;
            }
        });
    }

    /**
     * Replaces the pages with one image per URI (an empty list leaves the banner empty) and
     * starts again at the first page.
     */
    public void setImageUris(ArrayList<String> imageUris) {
        handler.removeCallbacks(advance);
        pages.clear();
        for (int i = 0; i < imageUris.size(); i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            String uri = imageUris.get(i);
            if (!TextUtils.isEmpty(uri)) {
                Picasso.with(getContext()).load(uri).into(page);
            }
            pages.add(page);
        }
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        if (pages.size() > 1) {
            handler.postDelayed(advance, ADVANCE_DELAY_MS);
        }
    }

    /**
     * Page transition: 0 slides pages; any other number also fades them as they slide.
     */
    public void setEffect(int effect) {
        pager.setPageTransformer(false, effect == 0 ? null : new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
            }
        });
    }

    public void setOnPageClickListener(FlashViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(advance);
        if (pages.size() > 1) {
            handler.postDelayed(advance, ADVANCE_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
