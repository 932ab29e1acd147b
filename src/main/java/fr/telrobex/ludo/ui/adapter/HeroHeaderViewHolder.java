/*
 * Holds the header row of the heroes list: a news ViewPager with a TabLayout page indicator, with
 * its views bound through ButterKnife. bindNews creates the NewsAdapter only on its first call, so
 * later calls with another list have no effect. update rebuilds the news pages and re-reads the
 * header height and tab bottom margin from dimension resources. It does nothing until bindNews has
 * run.
 */
package fr.telrobex.ludo.ui.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.ludo.R;

import java.util.List;

public class HeroHeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.news) ViewPager mNewsPager;
    @BindView(R.id.tabs) TabLayout mTabs;
    @BindView(R.id.hero_header_container_layout) RelativeLayout mContainerLayout;

    private View mContainer;
    private NewsAdapter mNewsAdapter;

    public HeroHeaderViewHolder(View view) {
        super(view);
        mContainer = view;
        ButterKnife.bind(this, view);
        // ViewCompat.setElevation takes pixels, so 10 is not scaled for screen density.
        ViewCompat.setElevation(mTabs,10);
    }

    public static HeroHeaderViewHolder newInstance(View view) {
        return new HeroHeaderViewHolder(view);
    }

    public View getContainer() {
        return mContainer;
    }

    public void bindNews(Context context, List<News> newsList) {
        if(mNewsAdapter == null) {
            mNewsAdapter = new NewsAdapter(context, newsList);
            // Keeps two pages on each side of the current one alive, so nearby news are not
            // inflated again while swiping.
            mNewsPager.setOffscreenPageLimit(2);
            mNewsPager.setAdapter(mNewsAdapter);
            mTabs.setupWithViewPager(mNewsPager);
        }
    }

    public void update(Context context) {
        if (mNewsAdapter != null) {
            mNewsAdapter.updateOrientation();
            // The layout params are changed in place during binding, and the next layout pass
            // applies the new height and margin.
            mContainerLayout.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.news_height);
            ((ViewGroup.MarginLayoutParams) mTabs.getLayoutParams()).setMargins(0, 0,0 , context.getResources().getDimensionPixelSize(R.dimen.tabs_margin_bottom));
        }
    }
}
