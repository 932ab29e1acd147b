/*
 * Base for player overlay widgets that inflate a layout with optional top and bottom control bars,
 * a title, back and fullscreen buttons and a background image, and that show or hide themselves
 * either at once or through an alpha fade. The constructor looks up each optional view, wires
 * click listeners from the player attributes, and builds one fade-in and one fade-out AnimatorSet
 * whose listeners switch visibility at the right moment. show() and hide() each cancel the
 * opposite fade before acting, so a quick show followed by hide does not leave both running.
 * Display-config callbacks resize the bars and show or hide them and the buttons. On pre-KitKat
 * devices onMeasure pads the top bar below the status bar, using the flags stored by
 * onSystemUiVisibilityChange.
 */
package fr.telrobex.player.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;
import fr.telrobex.player.util.ContextUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.ImageFtvUtils;

/**
 * Abstract View for all animated views
 */
public abstract class AnimAbstractWidget extends AbstractWidget {

    private static final String LOG_TAG = "AnimAbstractWidget";

    /**
     * Fade durations in milliseconds, returned by getAnimationInDuration and
     * getAnimationOutDuration; the constructor reads those getters once when it builds the
     * animators.
     */
    private static final int ANIM_IN_TIME_MS = 250;
    private static final int ANIM_OUT_TIME_MS = 200;

    // system ui flag telling that the status bar is hidden
    private static final int SYSTEM_UI_FLAG_FULLSCREEN = 4;

    private final FtvPlayerAttrs mAttributes;
    private final View mTopBarView;
    private final View mBottomBarView;
    /**
     * Pixel heights from dimension resources; getControlBarAdaptiveHeight picks the large one from
     * ExtraLarge display size upward and the normal one below it.
     */
    private final int mControlBarHeightLarge;
    private final int mControlBarHeightNormal;
    /**
     * Reused buffer for getLocationOnScreen in onMeasure, so no array is allocated on each measure
     * pass; index 1 holds the y position.
     */
    private final int[] mLocationOnScreen = new int[2];

    /**
     * Black placeholder while Picasso loads a background, and the fallback when the configuration
     * supplies no player background.
     */
    private final Drawable mBlackScreenDrawable = new ColorDrawable(Color.BLACK);
    private final View mBackButtonView;
    private final View mBackEmptyMargin;
    private final TextView mTitleTextView;
    private final View mFullscreenInButtonView;
    private final View mFullscreenOutButtonView;
    private final ImageView mBackgroundImageView;
    /**
     * Shown when a background image fails to load or no image source exists; resolved once in the
     * constructor.
     */
    private final Drawable mPlayerBackgroundDrawable;

    /**
     * Display requirements of control bars
     */
    private DisplaySize mControlTopBarMinDisplaySize = DisplaySize.Large;
    /**
     * Both bars default to needing a Large display; updateTopBarDisplay and updateBottomBarDisplay
     * compare the current size against these values.
     */
    private DisplaySize mControlBottomBarMinDisplaySize = DisplaySize.Large;
    /**
     * Off by default, so show() and hide() switch visibility instantly through the superclass
     * unless a subclass calls setAnimShowHideEnabled(true).
     */
    private boolean mAnimShowHideEnabled = false;
    /**
     * Latest title from onVideoTitleUpdate; it is copied into the title view only when show()
     * makes a hidden widget visible, so a title that arrives while visible appears on the next
     * show.
     */
    private String mVideoTitle;
    /**
     * Last flags passed to onSystemUiVisibilityChange; onMeasure tests the fullscreen bit in it.
     */
    private int mSystemUiVisibility;
    /**
     * Both sets are built once in the constructor and reused for every transition, so they are
     * never null after construction.
     */
    private final AnimatorSet mAnimationShow;
    private final AnimatorSet mAnimationHide;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected AnimAbstractWidget(Context context, FtvPlayerAttrs playerAttributes, int layoutId) {
        super(context, playerAttributes.playerUUID);
        mAttributes = playerAttributes;

        // Inflating with this widget as root attaches the layout's views to it, so each later
        // findViewById searches that layout; any looked-up view may be absent and is null-checked
        // before use.
        View view = LayoutInflater.from(context).inflate(layoutId, this);

        // the widget is hidden at startup by default
        setVisibility(GONE);

        mTopBarView = view.findViewById(R.id.top_bar);
        mBottomBarView = view.findViewById(R.id.bottom_bar);

        mControlBarHeightLarge = getResources().getDimensionPixelSize(R.dimen.flat_ftv_control_bar_height_large);
        mControlBarHeightNormal = getResources().getDimensionPixelSize(R.dimen.flat_ftv_control_bar_height_normal);
        mBackButtonView = view.findViewById(R.id.back_button);
        if (mBackButtonView != null) {
            // With fullscreen in/out enabled the back button leaves fullscreen like the
            // fullscreen-out button; otherwise it forwards to the host Activity's back handling
            // and does nothing if the context does not resolve to an Activity.
            if (playerAttributes.fullscreenInOutEnabled) {
                mBackButtonView.setOnClickListener(fullscreenOutButtonOnClickListener);
            }
            else {
                mBackButtonView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = ContextUtil.getActivity(getContext());
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                });
            }
        }
        mBackEmptyMargin = view.findViewById(R.id.back_empty_margin);

        mTitleTextView = (TextView) view.findViewById(R.id.title_textview);

        mFullscreenInButtonView = view.findViewById(R.id.fullscreen_in_button);
        mFullscreenOutButtonView = view.findViewById(R.id.fullscreen_out_button);

        // When fullscreen in/out is disabled the fullscreen buttons get no click listener.
        if (playerAttributes.fullscreenInOutEnabled && null != mFullscreenInButtonView) {
            mFullscreenInButtonView.setOnClickListener(fullscreenInButtonOnClickListener);
        }

        if (playerAttributes.fullscreenInOutEnabled && null != mFullscreenOutButtonView) {
            mFullscreenOutButtonView.setOnClickListener(fullscreenOutButtonOnClickListener);
        }

        // Image background view
        mBackgroundImageView = (ImageView) view.findViewById(R.id.widget_image_background);
        // A configured player background takes precedence; without one, plain black is used.
        mPlayerBackgroundDrawable = FtvPlayerConfiguration.getInstance().getPlayerBackground() != null ? FtvPlayerConfiguration.getInstance().getPlayerBackground() : mBlackScreenDrawable;


        // Animates this view's alpha property from 0 to 1 with deceleration; the explicit start
        // value means an interrupted fade-out still restarts from fully transparent.
        ObjectAnimator inAnimation = ObjectAnimator.ofFloat(this, "alpha", 0.f, 1.0f);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        inAnimation.setDuration(getAnimationInDuration());
        mAnimationShow = new AnimatorSet();
        mAnimationShow.play(inAnimation);
        mAnimationShow.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is switched at the start, not at the end, so the view is on screen
                // while its alpha rises.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A fade-in cancelled by hide() is forced VISIBLE, so hide()'s following VISIBLE
                // check passes and the fade-out starts.
                setVisibility(VISIBLE);
            }
        });

        ObjectAnimator outAnimation = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.f);
        outAnimation.setInterpolator(new DecelerateInterpolator());
        outAnimation.setDuration(getAnimationOutDuration());
        mAnimationHide = new AnimatorSet();
        mAnimationHide.play(outAnimation);
        mAnimationHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is applied only at the end so the widget stays on screen while it fades
                // out.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A fade-out cancelled by show() is forced GONE, so show()'s following non-visible
                // check passes and the fade-in starts.
                setVisibility(GONE);
            }
        });

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hide() {
        // Cancelling a running fade-in fires its cancel listener, which sets VISIBLE, so an
        // interrupted show still reaches the hide branch below.
        if (null != mAnimationShow && mAnimationShow.isRunning()) {
            mAnimationShow.cancel();
        }

        // A widget that is already GONE or INVISIBLE is left untouched, which makes repeated
        // hide() calls harmless.
        if (VISIBLE == getVisibility()) {

            // clear background image for memory release
            if (null != mBackgroundImageView) {
                mBackgroundImageView.setImageDrawable(null);
            }
            if (mAnimShowHideEnabled && null != mAnimationHide) {
                // A second hide() during the fade-out does not restart it.
                if (!mAnimationHide.isRunning()) {
                    mAnimationHide.start();
                }
            } else {
                super.hide();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show() {
        // Cancelling a running fade-out fires its cancel listener, which sets GONE, so an
        // interrupted hide still reaches the show branch below.
        if (null != mAnimationHide && mAnimationHide.isRunning()) {
            mAnimationHide.cancel();
        }

        // Only a widget that is not visible is shown; the title is refreshed here because
        // onVideoTitleUpdate only stores it.
        if (VISIBLE != getVisibility()) {

            if (null != mTitleTextView) {
                mTitleTextView.setText(mVideoTitle);
            }

            if (mAnimShowHideEnabled && null != mAnimationShow) {
                // A second show() during the fade-in does not restart it.
                if (!mAnimationShow.isRunning()) {
                    mAnimationShow.start();
                }
            } else {
                super.show();
            }
        }
    }

    /********************************************************************************************************************************
     * Accessors to Public attributes and elements Display Events Update Methods *
     ********************************************************************************************************************************/

    protected FtvPlayerAttrs getPlayerAttributes() {
        return mAttributes;
    }

    protected View getTopBarView() {
        return mTopBarView;
    }

    protected View getBottomBarView() {
        return mBottomBarView;
    }

    protected TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Read on every show() and hide() call, so a change affects only later transitions.
     */
    protected final void setAnimShowHideEnabled(boolean enabled) {
        mAnimShowHideEnabled = enabled;
    }

    /**
     * Takes effect on the next display-config change, when updateTopBarDisplay compares against
     * it.
     */
    protected void setControlTopBarMinDisplaySize(DisplaySize size) {
        mControlTopBarMinDisplaySize = size;
    }

    protected void setControlBottomBarMinDisplaySize(DisplaySize size) {
        mControlBottomBarMinDisplaySize = size;
    }

    /********************************************************************************************************************************
     * Update methods from AbstractWidget *
     ********************************************************************************************************************************/

    @Override
    protected void onBackgroundUpdate(boolean cancel, String backgroundImageUrl) {
        // Nothing happens when the layout has no background image view or the update is a
        // cancellation.
        if (null == mBackgroundImageView || cancel) {
            return;
        }

        // display default drawable if set
        if (null != mAttributes.defaultLaunchImage) {
            // Priority runs: a default launch drawable from the attributes, then the default
            // launch image URL, then the URL passed in, then the player background. E.g. with no
            // default drawable, an empty default URL and a non-empty backgroundImageUrl, the third
            // branch loads that URL with Picasso, showing black while loading and the player
            // background on error.
            mBackgroundImageView.setImageDrawable(mAttributes.defaultLaunchImage);
        }
        // or get launch image from the default url
        else if (!TextUtils.isEmpty(mAttributes.defaultLaunchImageUrl)) {
            Picasso.with(getContext()).load(ImageFtvUtils.getImageUri(mAttributes.defaultLaunchImageUrl))
                .placeholder(mBlackScreenDrawable).error(mPlayerBackgroundDrawable).into(mBackgroundImageView);
        } else if (!TextUtils.isEmpty(backgroundImageUrl)) {
            Picasso.with(getContext()).load(ImageFtvUtils.getImageUri(backgroundImageUrl)).placeholder(mBlackScreenDrawable).error(mPlayerBackgroundDrawable).into(mBackgroundImageView);
        } else {
            mBackgroundImageView.setImageDrawable(mPlayerBackgroundDrawable);
        }
    }

    @Override
    protected void onDisplayConfigChanged(final DisplayMode displayMode, DisplaySize displaySize) {

        // update back button visibility depending on display mode
        if (null != mBackButtonView) {
            // The back button and its spacer are updated through a Handler posted on the calling
            // thread's Looper, so the change runs after the current message; the two stay
            // complementary, with fullscreen showing the button and hiding the margin and other
            // modes doing the reverse.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mBackButtonView.setVisibility(DisplayMode.Fullscreen == displayMode ? View.VISIBLE : View.GONE);
                }
            });
        }

        if (null != mBackEmptyMargin) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mBackEmptyMargin.setVisibility(DisplayMode.Fullscreen == displayMode ? View.GONE : View.VISIBLE);
                }
            });
        }

        // update control bar
        updateTopBarDisplay(displaySize);
        updateBottomBarDisplay(displaySize);

        // update titlebar enter/leave button
        updateFullscreenInButtonVisibility();
        updateFullscreenOutButtonVisibility();

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only stored here; onMeasure reads it on the next measure pass.
        mSystemUiVisibility = visibility;
    }

    /*
     * Override onMeasure 
     * allows to redefine top padding for pre 4.4 version 
     * due to the system bar height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // for pre 4.4
        if (isTopScreenPaddingUpdateNeeded() && !DeviceUtil.hasKitkat() && isVisible()) {

            // Padding applies only in fullscreen mode and only when the widget's top edge sits at
            // screen y 0, under the status bar area.
            if (DisplayMode.Fullscreen == getCurrentDisplayMode()) {

                getLocationOnScreen(mLocationOnScreen);
                if (0 == mLocationOnScreen[1]) {

                    // With the fullscreen bit set the status bar is hidden and the padding is 0;
                    // otherwise the top bar is pushed down by getStatusBarHeight(). E.g. flags 4
                    // give padding 0, flags 0 give the status bar height.
                    boolean fullscreen = (mSystemUiVisibility & SYSTEM_UI_FLAG_FULLSCREEN) == SYSTEM_UI_FLAG_FULLSCREEN;
                    onTopScreenPaddingUpdate(fullscreen ? 0 : getStatusBarHeight());
                }
            }

        }

    }

    @Override
    protected void onVideoTitleUpdate(String videoTitle) {
        mVideoTitle = videoTitle;
    }

    /*
     * 
     * Update methods helpers
     */

    /**
     * Returns true if top screen padding update is needed. Default implementation returns true if top bar view has been defined. Allows to redefine top padding for pre 4.4 version due to the
     * system bar height
     */
    protected boolean isTopScreenPaddingUpdateNeeded() {
        return null != mTopBarView;
    }

    /**
     * on top screen padding update (for pre 4.4 version) allows to redefine top padding due to the system bar height
     * 
     * @param padding A padding value to apply
     */
    protected void onTopScreenPaddingUpdate(int padding) {
        // Skips the work when the padding already matches, so repeated measure passes with the
        // same padding do not request a new layout.
        if (null != mTopBarView && mTopBarView.getPaddingTop() != padding) {

            final ViewGroup.LayoutParams layoutParams = mTopBarView.getLayoutParams();
            if (null != layoutParams) {

                // Height grows by the padding so the bar keeps its normal content height below the
                // status bar; e.g. a 48 px bar with 24 px padding becomes 72 px tall, with content
                // starting 24 px down.
                layoutParams.height = getControlBarAdaptiveHeight(getCurrentDisplaySize()) + padding;
                mTopBarView.setLayoutParams(layoutParams);

                // don't know why we can not use layout params, so we set padding directly on view
                mTopBarView.setPadding(0, padding, 0, 0);
            }
        }
    }

    protected void updateFullscreenInButtonVisibility() {

        if (null == mFullscreenInButtonView) {
            return;
        }
        // Visibility comes from the superclass's getFullscreenInButtonVisibility; the update is
        // skipped when the layout has no such button.
        mFullscreenInButtonView.setVisibility(getFullscreenInButtonVisibility());
    }

    protected void updateFullscreenOutButtonVisibility() {

        if (null == mFullscreenOutButtonView) {
            return;
        }
        mFullscreenOutButtonView.setVisibility(getFullscreenOutButtonVisibility());
    }

    /**
     * Sets the bar height for the current display size, shows the bar only when displaySize
     * reaches the configured minimum, and clears any status bar padding.
     */
    protected void updateTopBarDisplay(DisplaySize displaySize) {

        if (null == mTopBarView) {
            return;
        }

        // Requires the bar to already have layout params, unlike onTopScreenPaddingUpdate, which
        // checks for null.
        final ViewGroup.LayoutParams layoutParams = mTopBarView.getLayoutParams();
        layoutParams.height = getControlBarAdaptiveHeight(getCurrentDisplaySize());
        mTopBarView.setLayoutParams(layoutParams);

        mTopBarView.setVisibility(displaySize.isAtLeast(mControlTopBarMinDisplaySize) ? View.VISIBLE : View.GONE);
        // Resetting the padding to 0 makes it differ from any status bar height, so the next
        // pre-KitKat measure pass re-applies both padding and the taller height.
        mTopBarView.setPadding(0, 0, 0, 0);

    }

    /**
     * Same sizing and minimum-size rule as the top bar, without any padding handling.
     */
    protected void updateBottomBarDisplay(DisplaySize displaySize) {

        if (null == mBottomBarView) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = mBottomBarView.getLayoutParams();
        layoutParams.height = getControlBarAdaptiveHeight(getCurrentDisplaySize());
        mBottomBarView.setLayoutParams(layoutParams);

        mBottomBarView.setVisibility(displaySize.isAtLeast(mControlBottomBarMinDisplaySize) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns control bar height
     * 
     * @param displaySize Current display size
     * @return control bar height
     */
    private int getControlBarAdaptiveHeight(DisplaySize displaySize) {
        // E.g. ExtraLarge or bigger gives the large height; Large and smaller give the normal
        // height.
        return displaySize.isAtLeast(DisplaySize.ExtraLarge) ? mControlBarHeightLarge : mControlBarHeightNormal;
    }

    /**
     * Overridable fade durations, read from the base constructor while it builds the animators.
     */
    protected int getAnimationInDuration() {
        return ANIM_IN_TIME_MS;
    }

    protected int getAnimationOutDuration() {
        return ANIM_OUT_TIME_MS;
    }
}
