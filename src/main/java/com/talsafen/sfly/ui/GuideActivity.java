/*
 * Shows a first-run introduction as a swipeable pager of six image pages with a matching row of
 * dots. initPages inflates one page per drawable and one dot per page before the adapter is set.
 * The adapter, the dots and the page-change listener therefore share one count. On each page
 * change the listener highlights the matching dot, updates the shared title and body text, and
 * shows the start and login buttons only on the last page. Start opens MainActivity and login
 * opens LoginActivity; either one finishes the guide.
 */
package com.talsafen.sfly.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsafen.sfly.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

    private ViewPager     viewPager;
    private LinearLayout  dotsLayout;
    /**
     * Prebuilt page views, one per drawable from initPages; the adapter hands out these same
     * instances and never creates new ones.
     */
    private List<View>    pageViews;

    private Button        startButton;
    private Button        loginButton;
    private TextView       titleText;
    private TextView       contentText;
    private ViewPager       guideViewPager;
    private ImageView       guideImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        dotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
        startButton = (Button) findViewById(R.id.guide_btn);
        loginButton = (Button)findViewById(R.id.guide_btn_login);
        titleText = (TextView)findViewById(R.id.tv_guide_1);
        contentText = (TextView)findViewById(R.id.tv_guide_2);
        // Looked up with the same id as viewPager, so both fields refer to one pager; setting its
        // background in onPageSelected recolors that pager.
        guideViewPager = (ViewPager)findViewById(R.id.guide_viewpager);
        guideImage = (ImageView)findViewById(R.id.iguide_img);

        // Must run before setAdapter and the listener, because it fills pageViews and adds the
        // dots the listener counts.
        initPages();
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Selects exactly the dot at pos and clears the rest: with six dots and pos 2,
                // only the third dot is selected.
                for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                    if (i == pos) {
                        dotsLayout.getChildAt(i).setSelected(true);
                    } else {
                        dotsLayout.getChildAt(i).setSelected(false);
                    }
                }

                // The last page is derived from the dot count rather than a constant: with six
                // dots, pos 5 shows both buttons and every other page hides them.
                if (pos == dotsLayout.getChildCount() - 1) {
                    startButton.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                }

                // Cases 0 to 5 match the six drawables in initPages. The switch has no default, so
                // a page added without a case keeps the previous page's text.
                switch (pos) {
                    case 0:
                        titleText.setText(R.string.guide_viewPager_1);
                        contentText.setText(R.string.guide_viewPager_1_context);
                        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        guideViewPager.setBackgroundResource(R.color.white);
                        break;
                    case 1:
                        titleText.setText(R.string.guide_viewPager_2);
                        contentText.setText(R.string.guide_viewPager_2_context);
                        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        guideViewPager.setBackgroundResource(R.color.white);
                        break;
                    case 2:
                        titleText.setText(R.string.guide_viewPager_3);
                        contentText.setText(R.string.guide_viewPager_3_context);
                        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        guideViewPager.setBackgroundResource(R.color.white);
                        break;
                    case 3:
                        titleText.setText(R.string.guide_viewPager_4);
                        contentText.setText(R.string.guide_viewPager_4_context);
                        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        guideViewPager.setBackgroundResource(R.color.white);
                        break;
                    case 4:
                        titleText.setText(R.string.guide_viewPager_5);
                        contentText.setText(R.string.guide_viewPager_5_context);
                        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        guideViewPager.setBackgroundResource(R.color.white);
                        break;
                    case 5:
                        // The final page sets no background, keeping whatever the previous page
                        // set, and uses 22 dip body text instead of 14.
                        titleText.setText(R.string.guide_viewPager_6);
                        contentText.setText(R.string.guide_viewPager_6_context);
                        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                        break;
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMain();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginButton.setTextColor(getResources().getColor(R.color.color_fba784));
                goToLogin();

            }
        });
    }

    /**
     * Adds the boolean extra "guide" = true, then finishes, which takes the guide out of the back
     * stack.
     */
    private void goToLogin() {
        Intent intent = new Intent(this,LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("guide", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_guide, menu);
        return true;
    }

    /**
     * Same pattern as goToLogin without the extra; finish keeps back navigation from returning to
     * the guide.
     */
    private void goToMain() {
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        finish();
    }

    private void initPages() {
        pageViews = new ArrayList<View>();
        // Array order is page order; the last entry, the logo, becomes the page that shows the
        // start and login buttons.
        int[] pics = new int[] {
                R.drawable.guide_1game,
                R.drawable.guide_2pc,
                R.drawable.guide_3ad,
                R.drawable.guide_4link,
                R.drawable.guide_5controlweb,
                R.drawable.logo
        };

        for (int i = 0; i < pics.length; ++i) {
            pageViews.add(createPageView(pics[i]));
        }

        // One dot per picture keeps the dot count equal to the page count, which onPageSelected
        // uses to find the last page.
        addDots(pics.length);
    }

    /**
     * num must be at least 1, since child 0 is selected after the loop.
     */
    private void addDots(int num) {
        for (int i = 0; i < num; ++i) {
            dotsLayout.addView(createDotView());
        }
        //默认第一个高亮
        dotsLayout.getChildAt(0).setSelected(true);
    }

    private View createDotView() {
        // Inflated without a parent, so the root layout_* attributes of layout_dot are ignored and
        // addView gives the dot default LinearLayout params.
        return LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dot, null);
    }

    private View createPageView(int id) {
        // Each page is a fresh item_guide view showing the given drawable; it stays detached until
        // the adapter adds it to the pager.
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_guide, null);
        ImageView img = (ImageView) v.findViewById(R.id.iguide_img);
        img.setImageResource(id);
        return v;
    }

    /**
     * Serves the fixed view list: instantiateItem attaches the page and returns the view itself as
     * the key, which is why isViewFromObject compares identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view by position; it stays in pages, so the same instance is attached
            // again when the user swipes back.
            container.removeView(pages.get(position));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
