/*
 * Keeps a ViewPager's fragment pages and a row of tab indicator views in a LinearLayout selected
 * together. Each addIndicator call inflates a labelled view, tags it with its TabInfo and appends
 * that TabInfo to mTabs, so indicator child index equals page position. Tapping an indicator finds
 * its position and moves the pager, while page changes reported through the listener move the
 * selected indicator. Fragments are built once per position and kept in fragmentCache.
 * setViewPager must be called before an indicator is tapped.
 */
package com.talnetec.ixvaren.ui.home.app.live;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.ixvaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveVideoTabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
  private final Context mContext;
  private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
  private final LinearLayout llIndicatorContainer;
  /**
   * Index of the selected indicator. It starts at 0, matching the first indicator that
   * addIndicator marks selected.
   */
  private int curIndicatorPosition;
  private ViewPager mViewPager;
  /**
   * Keyed by page position, not by tag.
   */
  private Map<Integer, Fragment> fragmentCache=new HashMap<Integer, Fragment>();

  public LiveVideoTabsAdapter(FragmentActivity activity, 
      LinearLayout llIndicatorContainer) {
    super(activity.getSupportFragmentManager());
    mContext = activity;
    this.llIndicatorContainer = llIndicatorContainer;
  }

  public static class TabInfo {
    protected final String tag;
    private final Class<?> clss;
    private final Bundle args;

    public TabInfo(String _tag, Class<?> _class, Bundle _args) {
      tag = _tag;
      clss = _class;
      args = _args;
    }
    /**
     * Equality is by tag alone, and the click listener's indexOf relies on it; two tabs with the
     * same label resolve to the first one's position.
     */
    public boolean equals(Object o) {
      if(o==null) return false;
      if(o instanceof TabInfo){
        return tag.equals(((TabInfo) o).tag);
      }else{
        return false;
      }
    }
  }
  
  private View.OnClickListener onClickIndicator = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      TabInfo tabInfo = (TabInfo) v.getTag();

      // Tapping the already selected indicator does nothing.
      if (v.isSelected()) return;
      
      int position = mTabs.indexOf(tabInfo);
      
      // -1 means the tag's TabInfo is not in mTabs, so nothing changes.
      if (position != -1) {
        llIndicatorContainer.getChildAt(curIndicatorPosition).setSelected(false);
        curIndicatorPosition = position;
        llIndicatorContainer.getChildAt(curIndicatorPosition).setSelected(true);

        mViewPager.setCurrentItem(position);
      }
    }
  };
  
  public void addIndicator(TabInfo tabInfo) {
    View view = View.inflate(mContext, R.layout.live_tab_indicator, null);
    TextView tvLabel = ((TextView) view.findViewById(R.id.tab_label));
    tvLabel.setText(tabInfo.tag);
    
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    view.setTag(tabInfo);
    view.setOnClickListener(onClickIndicator);
    
    // Child index matches position in mTabs only while the container holds no other children.
    llIndicatorContainer.addView(view, llp);
    
    // Only the first indicator added starts selected, because mTabs is still empty at that point.
    if (mTabs.size() == 0)
      view.setSelected(true);
    
    mTabs.add(tabInfo);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
    
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Pages are never destroyed; their fragments stay in fragmentCache
  }

  @Override
  public void onPageSelected(int position) {
    // Selection moves by index, so the previous child is cleared before the new one is marked.
    llIndicatorContainer.getChildAt(curIndicatorPosition).setSelected(false);
    curIndicatorPosition = position;
    llIndicatorContainer.getChildAt(curIndicatorPosition).setSelected(true);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    
  }
  
  @Override
  public Fragment getItem(int position) {
    TabInfo info = mTabs.get(position);
    // A fragment is instantiated from its class name and args only on the first request for a
    // position; later calls return the cached instance.
    Fragment f = fragmentCache.get(position);
    
    if(f==null){
      f = Fragment.instantiate(mContext, info.clss.getName(), info.args);
      fragmentCache.put(position, f);
    }
    
    return f;
  }

  @Override
  public int getCount() {
    return mTabs.size();
  }

  public ViewPager getViewPager() {
    return mViewPager;
  }

  public void setViewPager(ViewPager mViewPager) {
    this.mViewPager = mViewPager;
  }

  public Map<Integer, Fragment> getFragmentCache() {
    return fragmentCache;
  }

  /**
   * A replacement map is used by later getItem calls, so positions missing from it get new
   * fragments.
   */
  public void setFragmentCache(Map<Integer, Fragment> fragmentCache) {
    this.fragmentCache = fragmentCache;
  }
  
}
