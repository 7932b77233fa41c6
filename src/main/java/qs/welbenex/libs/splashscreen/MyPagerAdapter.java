/*
 * Shows a fixed list of views as ViewPager pages, using each page's view itself as the key the
 * pager keeps.
 */
package qs.welbenex.libs.splashscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    private List<View> views = null;

    public MyPagerAdapter(List<View> views, Context context){
        this.views = views;
    }

    @Override
    public int getCount(){
        return this.views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // Identity decides here because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        container.addView(this.views.get(position));
        return this.views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // The list keeps the removed view, so the same view is added again when the page comes
        // back.
        container.removeView(this.views.get(position));
    }
}
