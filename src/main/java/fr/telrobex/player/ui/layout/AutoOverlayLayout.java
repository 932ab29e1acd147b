/*
 * Hosts an inflated component view and moves it between an inline slot and a full-screen overlay
 * without reparenting it. When attached, it walks up from itself to the topmost ViewGroup. It tags
 * each view on the way with a random id kept in a view tag, and it remembers those ids and the
 * first view that fits system windows. Going full screen saves the layout params of every sibling
 * along that chain, shrinks the siblings to 0x0, and stretches the chain and this layout to
 * match-parent width and the screen's shorter side. Going inline puts the saved params back. The
 * component's height tracks the mode on every draw, and onMeasure can fit this layout to the
 * subclass's aspect ratio.
 */
package fr.telrobex.player.ui.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.logger.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

public abstract class AutoOverlayLayout extends FrameLayout implements View.OnSystemUiVisibilityChangeListener {

    private static final String LOG_TAG = AutoOverlayLayout.class.getSimpleName();
    /**
     * Inline height divisor for the component: a layout 1280 wide gives a component (int)(1280 /
     * 1.78) = 719 tall.
     */
    private static final float RATIO = 1.78F;
    /**
     * View-tag key under which setTag stores the random id that getUniqueId reads back.
     */
    private static final int KEY_ID = R.id.tag_view_id;

    /**
     * Topmost ViewGroup found by findRootView, or the one passed to setRootView; every hide and
     * restore walk starts from its children.
     */
    private ViewGroup mRootView;
    /**
     * Lowest view, from this layout upward, with fitsSystemWindows set (only checked on API 16+);
     * the flag is cleared while in full screen and set again inline.
     */
    private ViewGroup mFitsSystemWindowView;
    /**
     * Shorter side of the display in pixels, used as the height of expanded views; it is read once
     * in init.
     */
    private int mFullscreenHeight;
    /**
     * Tag ids of this layout and its ancestors below the root; views with these ids are expanded
     * and walked into, and every other view met is collapsed.
     */
    private Set<Integer> mParentIds;

    /**
     * Params each walked view had before full screen, keyed by tag id; hide fills it and restore
     * reads it. It is nulled on detach and recreated on the next attach.
     */
    private SparseArray<ViewGroup.LayoutParams> mLayoutParamsHashMap = new SparseArray();
    /**
     * This layout's own params, saved on entering full screen and put back on leaving, since the
     * child walks skip this layout.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * Starts as InLine in init and decides how refreshComponentHeight sizes the component.
     */
    protected DisplayMode mDisplayMode;
    private View mComponentView;
    /**
     * System UI flags seen by the first hideSystemUi call; while it is still null, restoreSystemUi
     * does nothing.
     */
    private Integer mDefaultSystemUiVis;

    public AutoOverlayLayout(Context context) {
        super(context);
        // In the layout editor init is skipped, so no component is inflated and no listener is
        // set; the other constructors do the same.
        if (isInEditMode()) {
            return;
        }

        init();
    }

    public AutoOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }

        init();
    }

    public AutoOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (isInEditMode()) {
            return;
        }

        init();
    }

    /**
     * Registers the listener on the component view instead of on this layout.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mComponentView.setOnClickListener(l);
    }

    protected void hideSystemUi() {
        // Saves the flags only once, so later calls (including the re-hide in
        // onSystemUiVisibilityChange) never replace the original flags with full-screen ones.
        if (mDefaultSystemUiVis == null) {
            mDefaultSystemUiVis = getSystemUiVisibility();
        }

        setSystemUiVisibility(DeviceUtil.getFullscreenSystemUiVisibility());
    }

    protected void restoreSystemUi() {
        if (mDefaultSystemUiVis != null) {
            setSystemUiVisibility(mDefaultSystemUiVis);
        }
    }

    private Set<Integer> getParentIds() {
        if (mParentIds == null) {
            mParentIds = new HashSet<>();
        }

        return mParentIds;
    }

    protected boolean isDisplayModeFullscreen() {
        return DisplayMode.Fullscreen == mDisplayMode;
    }

    /**
     * Switches back to inline. switchOverlay restores the saved params before the component height
     * is recomputed, and onDraw repeats that recompute once layout has run with the restored
     * width.
     */
    protected void displayComponentInside() {
        mDisplayMode = DisplayMode.InLine;
        restoreSystemUi();
        switchOverlay(false);
        refreshComponentHeight();
        // Mirrors the mode as a Boolean tag on the component view before subclasses are told
        // through onDisplayHasChanged.
        mComponentView.setTag(R.id.tag_display_in_fulscreen, false);
        onDisplayHasChanged(mDisplayMode);
    }

    /**
     * Does the same steps as displayComponentInside in the same order, but hides the system UI and
     * collapses and expands the tree instead of restoring it.
     */
    protected void displayComponentInOverlay(boolean hideSystemUI) {
        mDisplayMode = DisplayMode.Fullscreen;
        hideSystemUi();
        switchOverlay(true);
        refreshComponentHeight();
        mComponentView.setTag(R.id.tag_display_in_fulscreen, true);
        onDisplayHasChanged(mDisplayMode);
    }

    /**
     * The parent chain exists only once attached, so the root, the parent ids and the
     * fits-system-windows view are found here. Any root given to setRootView before this point is
     * replaced. The params map cleared on detach is also recreated here.
     */
    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            super.onAttachedToWindow();
            return;
        }

        super.onAttachedToWindow();

        mRootView = findRootView();

        if (mLayoutParamsHashMap == null) {
            mLayoutParamsHashMap = new SparseArray<>();
        }
    }

    /**
     * Switch overlay
     */
    private void switchOverlay(boolean display) {
        // findViewToHide must tag the siblings first, because hide stores their params by tag id
        // and an untagged view would get -1.
        if (display) {
            findViewToHide(mRootView);
            hide(mRootView);
            // This layout's params are saved separately and then expanded through the
            // view.equals(this) branch of hideOrExpand.
            mLayoutParams = getLayoutParams();

            hideOrExpand(this, mLayoutParams);

            if (mFitsSystemWindowView != null) {
                mFitsSystemWindowView.setFitsSystemWindows(false);
            }
        } else {
            restore(mRootView);
            restoreParams(this, mLayoutParams);

            if (mFitsSystemWindowView != null) {
                mFitsSystemWindowView.setFitsSystemWindows(true);
            }
        }
    }

    /**
     * For 16:9 and 4:3 this layout sizes itself to the ratio from getAttributes; any other value
     * keeps the FrameLayout measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode()) {
            return;
        }

        FtvPlayerAttrs attributes = getAttributes();

        switch (attributes.defaultRatio) {
            case RATIO_16_9:
            case RATIO_4_3:
                int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
                int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);

                // When the parent fixes both sides there is nothing to fit.
                if (measureWidthMode == MeasureSpec.EXACTLY && measureHeightMode == MeasureSpec.EXACTLY) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }

                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

                Log.v(LOG_TAG, "OnMeasure originalSize: " + measuredWidth + "x" + measuredHeight);

                int desiredWidth;
                int desiredHeight;

                // A zero side, as an UNSPECIFIED spec often gives, is derived from the other side:
                // a height of 720 with ratio r gives a width of (int)(720 * r).
                if (measuredWidth == 0) {
                    desiredWidth = (int) (measuredHeight * attributes.defaultRatio.ratio);
                    desiredHeight = measuredHeight;
                } else if (measuredHeight == 0) {
                    desiredWidth = measuredWidth;
                    desiredHeight = (int) (measuredWidth / attributes.defaultRatio.ratio);
                } else {
                    // Fits the ratio inside the offered box. A box wider than the ratio keeps its
                    // height and gets a narrower width; otherwise the width is kept and the height
                    // shrinks. With ratio 2.0, 1000x400 gives 800x400 and 600x400 gives 600x300.
                    float measuredRatio = (float) measuredWidth / (float) measuredHeight;

                    if (measuredRatio > attributes.defaultRatio.ratio) {
                        desiredWidth = (int) (measuredHeight * attributes.defaultRatio.ratio);
                        desiredHeight = measuredHeight;
                    } else {
                        desiredWidth = measuredWidth;
                        desiredHeight = (int) (measuredWidth / attributes.defaultRatio.ratio);
                    }

                }

                Log.v(LOG_TAG, "OnMeasure desiredSize: " + desiredWidth + "x" + desiredHeight);

                int finalWidth = measuredWidth;
                int finalHeight = measuredHeight;

                // An EXACTLY side keeps the parent's size, AT_MOST caps the desired size at the
                // offered one, and UNSPECIFIED takes the desired size as is.
                if (measureWidthMode != MeasureSpec.EXACTLY) {
                    if (measureWidthMode == MeasureSpec.AT_MOST) {
                        finalWidth = Math.min(desiredWidth, measuredWidth);
                    } else {
                        finalWidth = desiredWidth;
                    }
                }

                if (measureHeightMode != MeasureSpec.EXACTLY) {
                    // The same rule is applied to the height.
                    finalHeight = measureHeightMode != MeasureSpec.AT_MOST ? desiredHeight : Math.min(desiredHeight, measuredHeight);
                }

                Log.v(LOG_TAG, "OnMeasure setMeasuredDimension: " + finalWidth + "x" + finalHeight);

                setMeasuredDimension(finalWidth, finalHeight);
                break;

            default:
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Runs only because init calls setWillNotDraw(false); each draw brings the component height
     * back in line with the current mode and size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        refreshComponentHeight();
    }

    /**
     * Called from init during the superclass constructor, so it runs before the subclass's own
     * field initializers.
     */
    protected abstract View inflateComponentView();

    /**
     * Read on every measure outside edit mode, so it must not return null.
     */
    protected abstract FtvPlayerAttrs getAttributes();

    /**
     * Called at the end of each mode switch, after the component's tag has been updated.
     */
    protected abstract void onDisplayHasChanged(DisplayMode mDisplayMode);

    private void init() {
        setOnSystemUiVisibilityChangeListener(this);

        mDisplayMode = DisplayMode.InLine;
        mComponentView = inflateComponentView();
        // FrameLayout skips onDraw by default; without this line the component height would not
        // refresh on draw.
        setWillNotDraw(false);
        addView(mComponentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        retrieveFullscreenHeight();
    }

    /**
     * On API 17+ it uses the real size including system bars, and on older versions the size
     * without decorations. The shorter side is kept, so 1920x1080 gives 1080.
     */
    private void retrieveFullscreenHeight() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
            mFullscreenHeight = Math.min(size.x, size.y);
        } else {
            display.getSize(size);
            mFullscreenHeight = Math.min(size.x, size.y);
        }
    }

    /**
     * In full screen the component takes this layout's height; inline it takes width / RATIO. The
     * early returns skip requestLayout when nothing changed, which matters because onDraw calls
     * this on every draw.
     */
    private void refreshComponentHeight() {
        if (isDisplayModeFullscreen()) {
            if (mComponentView.getLayoutParams().height == this.getHeight()) {
                return;
            }

            mComponentView.getLayoutParams().height = this.getHeight();
        } else {
            int computeHeight = (int) (this.getWidth() / RATIO);
            if (mComponentView.getLayoutParams().height == computeHeight) {
                return;
            }

            mComponentView.getLayoutParams().height = computeHeight;
        }
        mComponentView.requestLayout();
    }

    /**
     * The returned root is the topmost ViewGroup. It is never tagged or added to the parent ids,
     * so its own params are left alone and only its children are walked.
     */
    private ViewGroup findRootView() {
        ViewGroup current = this;

        // Tags this view and every ancestor below the root
        while (current.getParent() instanceof ViewGroup) {
            setTag(current);
            getParentIds().add(getUniqueId(current));

            // getFitsSystemWindows needs API 16, and only the lowest matching view is kept.
            if (Build.VERSION.SDK_INT >= 16) {
                if (current.getFitsSystemWindows() && mFitsSystemWindowView == null) {
                    mFitsSystemWindowView = current;
                }
            }

            current = (ViewGroup) current.getParent();
        }

        return current;
    }

    /**
     * Descends only into views on the chain leading to this layout, tags every other child it
     * meets, and skips this layout. The cast holds because every chain member other than this
     * layout is an ancestor, and so a ViewGroup.
     */
    private void findViewToHide(ViewGroup root) {
        if (root == null) {
            return;
        }

        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);

            if (!v.equals(this)) {
                if (getParentIds().contains(getUniqueId(v))) {
                    findViewToHide((ViewGroup) v);
                } else {
                    setTag(v);
                }
            }
        }
    }

    /**
     * Hide or expand root view and childs
     */
    private void hide(ViewGroup root) {
        // For each child other than this layout, it saves the params before hideOrExpand replaces
        // them, so restore gets the originals back. It then recurses only into chain members.
        if (root == null) {
            return;
        }

        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);

            if (!v.equals(this)) {
                mLayoutParamsHashMap.append(getUniqueId(v), v.getLayoutParams());
                hideOrExpand(v);

                if (getParentIds().contains(getUniqueId(v))) {
                    hide((ViewGroup) v);
                }
            }
        }
    }

    /**
     * Hide or expand view
     */
    private void hideOrExpand(View view) {
        hideOrExpand(view, mLayoutParamsHashMap.get(getUniqueId(view)));
    }

    /**
     * New params are built from the saved params' own class so that they keep the type the parent
     * uses. Fields other than width and height, such as margins or gravity, take that
     * constructor's defaults.
     */
    private void hideOrExpand(View view, ViewGroup.LayoutParams layoutParams) {
        if (layoutParams == null) {
            return;
        }

        // Uses the params' public (width, height) constructor. If there is none, or it fails,
        // the exception is logged and the view keeps its params.
        Constructor c;

        try {
            c = layoutParams.getClass().getConstructor(int.class, int.class);
            // Chain views and this layout become MATCH_PARENT wide and mFullscreenHeight tall;
            // every other sibling becomes 0x0.
            if (getParentIds().contains(getUniqueId(view)) || view.equals(this)) {
                view.setLayoutParams((ViewGroup.LayoutParams) c.newInstance(ViewGroup.LayoutParams.MATCH_PARENT, mFullscreenHeight));
            } else {
                view.setLayoutParams((ViewGroup.LayoutParams) c.newInstance(0, 0));
            }
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            android.util.Log.d(LOG_TAG, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Walks the same views that hide did and puts each saved params object back; a view with no
     * saved entry keeps its current params.
     */
    private void restore(ViewGroup root) {
        if (root == null) {
            return;
        }

        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);

            if (!v.equals(this)) {
                restoreParams(v);

                if (getParentIds().contains(getUniqueId(v))) {
                    restore((ViewGroup) v);
                }
            }
        }
    }

    /**
     * Restore view params
     */
    private void restoreParams(View view) {
        restoreParams(view, mLayoutParamsHashMap.get(getUniqueId(view)));
    }

    private void restoreParams(View view, ViewGroup.LayoutParams layoutParams) {
        // Null means nothing was saved for this view, for example restore without an earlier hide,
        // so the view is left as is.
        if (layoutParams == null) {
            return;
        }

        view.setLayoutParams(layoutParams);
    }

    private void setTag(View way) {
        if (way == null) {
            return;
        }

        // Gives a random id in [0, Integer.MAX_VALUE) only to a view without one, so a view keeps
        // its id across walks and re-attaches.
        if (way.getTag(KEY_ID) == null) {
            way.setTag(KEY_ID, (int) (Math.random() * Integer.MAX_VALUE));
        }
    }

    private int getUniqueId(View view) {
        Integer tag = view != null ? (Integer) view.getTag(KEY_ID) : null;
        // A null or untagged view yields -1.
        return tag != null ? tag : -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops references into the view tree; the id tags stay on the views, and
        // onAttachedToWindow rebuilds the rest.
        super.onDetachedFromWindow();

        mRootView = null;
        mFitsSystemWindowView = null;
        mLayoutParams = null;
        mLayoutParamsHashMap = null;
        getParentIds().clear();
    }

    /**
     * Sets the root for the next hide and restore walks until the next attach replaces it.
     */
    public void setRootView(ViewGroup rootView) {
        mRootView = rootView;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Force display fullscreen when system ui is show and display mode is in overlay
        if (visibility == View.STATUS_BAR_VISIBLE && DisplayMode.Fullscreen == mDisplayMode) {
            // hideSystemUi keeps the flags saved by its first call, so this re-hide does not lose
            // them.
            hideSystemUi();
        }
    }
}
