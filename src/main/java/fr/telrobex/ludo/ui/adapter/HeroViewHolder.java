/*
 * Holds one hero cell of the heroes grid and exposes its image and name views. HeroesAdapter fills
 * those views and sets the click listener on the container returned by getContainer. bind only
 * stores the given name in mHeroName.
 */
package fr.telrobex.ludo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.telrobex.ludo.R;

public class HeroViewHolder extends RecyclerView.ViewHolder  {

    /**
     * Protected so HeroesAdapter, in the same package, fills them directly through UiUtils.
     */
    @BindView(R.id.hero_image) protected ImageView heroImageView;
    @BindView(R.id.hero_name) protected TextView heroNameView;
    private View mContainer;
    private String mHeroName;

    public HeroViewHolder(View view) {
        super(view);
        mContainer = view;
        ButterKnife.bind(this, view);
    }

    public static HeroViewHolder newInstance(View view) {
        return new HeroViewHolder(view);
    }

    public void bind(String heroName) {
        mHeroName = heroName;
    }

    public View getContainer() {
        return mContainer;
    }
}
