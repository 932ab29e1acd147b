/*
 * PagerAdapter that inflates one page per News, loads its image with Glide from the URL built by
 * LudoConfigManager, and shows its subtitle. A tap on a page posts a NewsClickEvent with that
 * News. Saving and restoring state do nothing. updateOrientation makes every page report
 * POSITION_NONE for one notifyDataSetChanged, so the ViewPager destroys and re-creates all pages
 * with the current layout resources.
 */
package fr.telrobex.ludo.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.news.NewsClickEvent;
import fr.telrobex.ludo.manager.LudoConfigManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewsAdapter extends PagerAdapter {

    private Context mContext;
    private List<News> mImages;
    private LayoutInflater mInflater;
    private boolean mForceReinstantiateItem = false;

    public NewsAdapter(Context context, List<News> images) {
        this.mContext = context;
        this.mImages = images;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.news_item, container, false);
        final News news = mImages.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.news_image);
        String imageURL = LudoConfigManager.with(mContext).getNewsImageURL(news);
        Glide.with(mContext).load(imageURL).into(imageView);
        container.addView(view, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EventBus.getDefault().post(new NewsClickEvent(news));
            }
        });
        TextView newsTitle = (TextView) view.findViewById(R.id.news_title);
        newsTitle.setText(news.getSubtitle());

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy the page and instantiate it again.
        if (mForceReinstantiateItem) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is its own key, because instantiateItem returns the view itself.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void updateOrientation() {
        this.mForceReinstantiateItem = true;
        this.notifyDataSetChanged();
        // notifyDataSetChanged calls getItemPosition before it returns, so resetting the flag
        // right after limits the forced rebuild to this one call.
        this.mForceReinstantiateItem = false;
    }
}
