/*
 * Adapter for the heroes grid: position 0 is a news header and every other position is a hero
 * cell. A cell reads mHeroesList at its own position, so the list's first element takes the header
 * slot and is not drawn as a cell, while the item count equals the list size. Taps go through
 * selectHero, which posts a HeroSelectedEvent on the EventBus. updateOrientation marks the header
 * for a size refresh that is applied on its next bind.
 */
package fr.telrobex.ludo.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.jeunesse.core.model.News;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.heroes.HeroSelectedEvent;
import fr.telrobex.ludo.util.UiUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HeroesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private List<News> news;

    /**
     * Guard that lets selectHero act once; only setHeroIsSelected(false) reopens it.
     */
    private boolean mHeroIsSelected;
    /**
     * Set by updateOrientation and cleared as soon as the header has been refreshed once.
     */
    private boolean mNeedUpdateNews;

    private List<Hero> mHeroesList = new ArrayList<>();
    /**
     * Stays -1 until setPosition records a selected hero.
     */
    private int mCurrentPosition = -1;
    protected LayoutInflater mInflater;
    private Context mContext;
    private final List<News> mNewsList;

    @DebugLog public HeroesAdapter(List<Hero> heroesList, List<News> newsList, Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mHeroesList = heroesList;
        mNewsList = newsList;
    }

    public void notifyHeroSelected(HeroSelectedEvent event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Records the position, posts the event, then locks selection, so further taps do nothing
     * until the guard is reset.
     */
    public void selectHero(@Nullable View view, int position, Hero hero) {
        if(!mHeroIsSelected) {
            setPosition(position);
            notifyHeroSelected(new HeroSelectedEvent(position, hero));
            mHeroIsSelected = true;
        }
    }

    /**
     * Empties the list in place before dropping it, so a caller that passed this same list
     * instance sees it emptied too.
     */
    public void clear() {
        mContext = null;
        if(mHeroesList != null) {
            mHeroesList.clear();
            mHeroesList = null;
        }
        mInflater = null;
    }

    private Hero getItem(int position) {
        return mHeroesList.get(position);
    }

    @Override public int getItemCount() {
        return mHeroesList != null ? mHeroesList.size() : 0;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return HeroHeaderViewHolder
                    .newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.hero_header_list_item, parent, false));
        } else {
            return HeroViewHolder
                    .newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.hero_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on position, matching getItemViewType, which also gives position 0 the header
        // type.
        if (position == 0) {
            bindHeroHeaderViewHolder((HeroHeaderViewHolder) holder, position);
        } else {
            bindHeroViewHolder((HeroViewHolder) holder, position);
        }
    }

    private void bindHeroViewHolder(HeroViewHolder holder, final int position) {
        final Hero hero = getItem(position);
        UiUtils.setHeroItemImage(holder.heroImageView, hero, mContext);
        UiUtils.setHeroColor(holder.heroNameView, holder.heroImageView, hero, null);
        UiUtils.setHeroName(holder.heroNameView, hero, mContext);
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectHero(v, position, hero);
            }
        });
    }

    /**
     * bindNews sets up the pager only once, so later size changes reach the header only through
     * update when mNeedUpdateNews is set.
     */
    private void bindHeroHeaderViewHolder(HeroHeaderViewHolder holder, final int position) {
        holder.bindNews(mContext, getNews());
        if(mNeedUpdateNews) {
            holder.update(mContext);
            mNeedUpdateNews = false;
        }
    }

    @Override public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    public void setPosition(int position) {
        mCurrentPosition = position;
    }

    public void setHeroIsSelected(boolean b) {
        mHeroIsSelected = b;
    }

    /**
     * If a list is held and it is a different object, the held list is first cleared in place. The
     * adapter then keeps a copy of the new list, so later changes to the caller's list do not
     * reach it. With no list held, as after clear, the caller's list is kept as it is. A null
     * argument changes nothing, and exceptions go to Crashlytics.
     */
    public void updateHeroesList(List<Hero> heroes) {
        if (heroes != null && mHeroesList != null) {
            try {
                if (mHeroesList != heroes) mHeroesList.clear();
                List<Hero> copyList = new ArrayList<>();
                copyList.addAll(heroes);
                mHeroesList = copyList;
                this.notifyDataSetChanged();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else if (heroes != null) {
            mHeroesList = heroes;
            this.notifyDataSetChanged();
        }
    }

    public List<News> getNews() {
        return mNewsList;
    }

    /**
     * The configuration is not read: the flag makes the next header bind call update, and
     * notifyDataSetChanged forces that bind.
     */
    public void updateOrientation(Configuration configuration) {
        mNeedUpdateNews = true;
        notifyDataSetChanged();
    }
}
