/*
 * Applies a hero's look to views: its image through Glide with a circle crop, its color string
 * parsed with Color.parseColor into text, buttons, backgrounds, the action bar and the status bar,
 * and its name with a font size chosen by length. Every color parse is wrapped in a catch that
 * logs at verbose level and leaves the view unchanged or on the default color. getHeroColor reads
 * the currently selected hero from LudoHeroesManager instead of taking one as a parameter.
 */
package fr.telrobex.ludo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fr.telrobex.jeunesse.core.model.Hero;
import fr.telrobex.ludo.LudoApplication;
import fr.telrobex.ludo.R;
import fr.telrobex.ludo.manager.LudoConfigManager;
import fr.telrobex.ludo.manager.LudoHeroesManager;

public final class UiUtils {

    /**
     * Alpha ratio applied to the hero color before it is blended over black for the status bar.
     */
    private static final float STATUS_BAR_ALPHA_RATIO = 0.6F;
    /**
     * Names longer than 11 characters use the two-line size. Names longer than
     * MULTIPLE_LINES_BIG_OFFSET (24) use the three-line size.
     */
    private static final int MULTIPLE_LINES_THRESHOLD = 11;
    private static final int MULTIPLE_LINES_BIG_OFFSET = 24;

    private UiUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Does nothing for a null hero. An empty or null URL from LudoConfigManager shows the
     * placeholder drawable instead of starting a Glide load.
     */
    public static void setHeroItemImage(final ImageView imageViewView, final Hero hero, final Context context) {

        if (hero == null)
            return;

        final LudoConfigManager configManager = LudoConfigManager.with(context);
        String heroImageURL = configManager.getHeroImageURL(hero);

        if (!TextUtils.isEmpty(heroImageURL)) {
            Glide.with(context).load(heroImageURL).apply(RequestOptions.circleCropTransform()).into(imageViewView);
        } else {
            imageViewView.setImageResource(R.drawable.hero_placeholder);
        }
    }


    /**
     * Starts from the default name color and replaces it only when hero.color parses; an unknown
     * color string makes parseColor throw, so the default stays. textView must be non-null, while
     * the gadget button and its background are optional.
     */
    public static void setHeroColor(final TextView textView, final ImageView heroGadgetButton, final Hero hero, RelativeLayout buttonContainerView) {

        if (hero == null)
            return;

        int color = ContextCompat.getColor(LudoApplication.getContext(), R.color.default_hero_name_color);

        if (!TextUtils.isEmpty(hero.color)) {
            try {
                color = Color.parseColor(hero.color);
            } catch (Exception e) {
                Log.v(UiUtils.class.getSimpleName(), "setHeroColor() :: Color.parseColor() Exception!");
            }
        }

        if (heroGadgetButton != null) {
            Drawable drawable = heroGadgetButton.getBackground();
            // Only a StateListDrawable background is recolored, and only the drawable of its
            // current state, cast to GradientDrawable.
            if (drawable instanceof StateListDrawable) {
                final StateListDrawable listDrawable = (StateListDrawable) drawable;

                GradientDrawable gradientDrawable = (GradientDrawable) listDrawable.getCurrent();
                gradientDrawable.setColor(color);
            }
        }

        //Color Text
        textView.setTextColor(color);
    }

    /**
     * Leaves the text view untouched, including its visibility, when the hero is null or its name
     * is empty. Line spacing and top padding both use the same dimension.
     */
    public static void setHeroName(final TextView textView, final Hero hero, final Context context) {
        if (hero == null)
            return;
        if (!TextUtils.isEmpty(hero.name)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(hero.name);
            textView.setLineSpacing(context.getResources().getDimension(R.dimen.hero_name_line_spacing), 1);
            textView.setPadding(0, (int) context.getResources().getDimension(R.dimen.hero_name_line_spacing), 0, 0);
            int heroFontSize;

            // The size depends on name length: 30 characters picks the three-line size, 15 picks
            // the two-line size, and 11 picks the one-line size, since both checks use strictly
            // greater than.
            boolean bigFontInMultipleLinesView = hero.name.length() > MULTIPLE_LINES_BIG_OFFSET;

            // Extra small font size case
            if (bigFontInMultipleLinesView) {
                heroFontSize = R.dimen.hero_list_item_name_3line_text_size;
            }
            // Small font size case
            else {
                boolean multipleLinesView = isMultipleLinesView(hero);
                if (multipleLinesView) {
                    heroFontSize = R.dimen.hero_list_item_name_2lines_text_size;
                }
                // Standard font size case
                else {
                    heroFontSize = R.dimen.hero_list_item_name_1line_text_size;
                }
            }
            // Uses COMPLEX_UNIT_PX because getDimension already returns pixels; the default sp
            // unit would scale the value a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(heroFontSize));
        }
    }

    private static boolean isMultipleLinesView(Hero hero) {
        return hero.name.length() > MULTIPLE_LINES_THRESHOLD;
    }

    /**
     * Leaves the background unchanged when the color is empty or cannot be parsed.
     */
    public static void setHeroBackgroundColor(View itemView, Hero hero) {
        if (!TextUtils.isEmpty(hero.color)) {
            try {
                itemView.setBackgroundColor(Color.parseColor(hero.color));
            } catch (Exception e) {
                Log.v(UiUtils.class.getSimpleName(), "setHeroColor() :: Color.parseColor() Exception!");
            }
        }
    }

    public static void setHeroActionBarColor(ActionBar actionBar, Hero hero) {
        if (!TextUtils.isEmpty(hero.color)) {
            try {
                int color = Color.parseColor(hero.color);
                ColorDrawable colorDrawable = new ColorDrawable(color);
                actionBar.setBackgroundDrawable(colorDrawable);
            } catch (Exception e) {
                Log.v(UiUtils.class.getSimpleName(), "setHeroActionBarColor() :: Color.parseColor() Exception!");
            }
        }
    }

    /**
     * Update hero color to status bar
     * Make hero color semi-transparent, since it will be above the translucent black color
     *
     * @param window The activity window to modify.
     * @param hero   The current hero
     */
    public static void setHeroStatusBarColor(Window window, Hero hero) {
        if (!TextUtils.isEmpty(hero.color)) {
            try {
                int color = Color.parseColor(hero.color);

                // setStatusBarColor exists only from API 21, so older devices keep their status
                // bar. The color goes through LudoColorUtils.getColorWithAlpha with the 0.6 ratio
                // and is then composited over opaque black, so the final color is opaque.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(
                            ColorUtils.compositeColors(
                                    LudoColorUtils.getColorWithAlpha(color, STATUS_BAR_ALPHA_RATIO)
                                    , 0xff000000));
                }

            } catch (Exception e) {
                Log.v(UiUtils.class.getSimpleName(), "setHeroStatusBarColor() :: Color.parseColor() Exception!");
            }
        }
    }

    /**
     * Falls back to the default name color when no hero is selected, its color is empty, or
     * parsing fails.
     */
    public static int getHeroColor() {
        final Context context = LudoApplication.getContext();

        Hero hero = LudoHeroesManager.getInstance(context).getSelectedHero();
        if (hero != null && !TextUtils.isEmpty(hero.color)) {
            try {
                return Color.parseColor(hero.color);
            } catch (Exception e) {
                Log.v(UiUtils.class.getSimpleName(), "getHeroColor() :: Color.parseColor() Exception!");
            }
        }
        return ContextCompat.getColor(context, R.color.default_hero_name_color);
    }

    /**
     * Returns the x size, in pixels, that Display.getSize reports for the default display in the
     * current orientation.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
