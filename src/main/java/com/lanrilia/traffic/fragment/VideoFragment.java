/*
 * Three text tabs sit over a ViewPager whose pages are the three fragments in pages; tab i matches
 * page i. A tap on a tab only sets the pager's page. The pager's page change listener then colours
 * the tabs, so they follow the page after a tap or a swipe. The adapter uses
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is resumed. requestData is empty
 * and not called.
 */
package com.lanrilia.traffic.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.viewpager.ViewPagerOne;
import com.lanrilia.traffic.viewpager.ViewPagerThree;
import com.lanrilia.traffic.viewpager.ViewPagerTwo;

/**
 * Video tab: three tabs over a ViewPager holding the three scene lists.
 */
public class VideoFragment extends Fragment implements Basics {
    private View v;
    private TextView[] tabs;
    private ViewPager pager;
    /**
     * Created along with this fragment; getItem hands back these same instances by position.
     */
    private final Fragment[] pages = {new ViewPagerOne(), new ViewPagerTwo(), new ViewPagerThree()};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_video, container, false);
        initView();
        AdjustmentUI();
        setClick();
        return v;
    }

    @Override
    public void initView() {
        tabs = new TextView[]{v.findViewById(R.id.video_tab1), v.findViewById(R.id.video_tab2), v.findViewById(R.id.video_tab3)};
        pager = v.findViewById(R.id.video_pager);
    }

    @Override
    public void AdjustmentUI() {
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Marks the first tab by hand to match the pager's first page, because onPageSelected does
        // not fire for the page shown at start.
        selectTab(0);
    }

    @Override
    public void setClick() {
        for (int i = 0; i < tabs.length; i++) {
            // A per-loop copy so the lambda can capture it; i itself changes with the loop.
            int index = i;
            tabs[i].setOnClickListener(view -> setCurrentItem(index));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    public void requestData() {

    }

    /**
     * Shows page index (0 to 2); the page change listener marks its tab.
     */
    public void setCurrentItem(int index) {
        // ViewPager keeps index within 0 to 2. Asking for the page already shown fires no
        // onPageSelected, and the tabs stay as they are.
        pager.setCurrentItem(index);
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Every tab is set on each call, so the earlier selection goes back to grey and normal
            // weight.
            tabs[i].setTextColor(Color.parseColor(i == index ? "#419DE4" : "#666666"));
            tabs[i].setTypeface(i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
