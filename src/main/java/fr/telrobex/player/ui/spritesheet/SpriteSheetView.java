package fr.telrobex.player.ui.spritesheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Thumbnail of the seek position, shown over the seek bar while it is dragged. Each sprite sheet
 * is an image of COLUMNS x ROWS equal thumbnails read row by row, and the sheets, in list order,
 * share the timeline evenly: with 2 sheets of 25 thumbnails, position 30 of 100 shows the 16th
 * thumbnail of the first sheet. The view is 16:9, its width set by its Size.
 */
public class SpriteSheetView extends View {

    private static final int COLUMNS = 5;
    private static final int ROWS = 5;
    /**
     * Every sheet is assumed to be a 5 x 5 grid; a sheet with another grid is cropped at the wrong
     * places.
     */
    private static final int TILES_PER_SHEET = COLUMNS * ROWS;

    public enum Size {
        Normal(160),
        Small(112);

        final int widthDp;

        Size(int widthDp) {
            this.widthDp = widthDp;
        }
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mSourceRect = new Rect();
    private final Rect mDestRect = new Rect();

    private Size mSize = Size.Normal;
    private String[] mUrls = new String[0];
    private int mTileIndex;
    /**
     * Sheet requested from Picasso, -1 when none; its bitmap stays null until loaded.
     */
    private int mSheetIndex = -1;
    private Bitmap mSheetBitmap;

    /**
     * Kept in a field because Picasso only holds targets weakly.
     */
    private final Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mSheetBitmap = bitmap;
            invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The failed sheet keeps its index, so it is not requested again until the position
            // moves to another sheet or the urls change.
            mSheetBitmap = null;
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public SpriteSheetView(Context context) {
        super(context);
    }

    public SpriteSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpriteSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSize(Size size) {
        mSize = size;
        requestLayout();
    }

    /**
     * Replaces the sheets; null or empty leaves the view blank.
     */
    public void onUpdadeSpriteSheetUrls(String[] spriteSheetUrls) {
        // Cancelled first so that a load still running for the old list cannot deliver its bitmap
        // after the reset.
        Picasso.with(getContext()).cancelRequest(mTarget);
        mUrls = spriteSheetUrls != null ? spriteSheetUrls : new String[0];
        mSheetIndex = -1;
        mSheetBitmap = null;
        invalidate();
    }

    /**
     * Shows the thumbnail of position out of max, loading its sheet when it is not the current one.
     */
    public void onUpdatePosition(int position, int max) {
        // With no sheets or a non-positive max nothing changes, which also keeps the division
        // below away from zero.
        if (mUrls.length == 0 || max <= 0) {
            return;
        }
        int tileCount = mUrls.length * TILES_PER_SHEET;
        // The long product keeps position * tileCount from overflowing an int on long media. The
        // min clamps position == max, which would otherwise give one past the last tile. Example
        // with 2 sheets (50 tiles) at position 30 of 100: 30 * 50 / 100 gives tile 15.
        mTileIndex = Math.min((int) ((long) position * tileCount / max), tileCount - 1);
        int sheetIndex = mTileIndex / TILES_PER_SHEET;
        // Only a change of sheet starts a load. The old bitmap is dropped first, so onDraw never
        // crops the new tile out of the previous sheet.
        if (sheetIndex != mSheetIndex) {
            mSheetIndex = sheetIndex;
            mSheetBitmap = null;
            Picasso.with(getContext()).load(mUrls[sheetIndex]).into(mTarget);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored. For example, Normal at density 2 measures 320 x
        // 180 px.
        int width = Math.round(mSize.widthDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, width * 9 / 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSheetBitmap != null) {
            int tile = mTileIndex % TILES_PER_SHEET;
            // Integer division drops the leftover pixels at the right and bottom when the sheet
            // size is not a multiple of 5.
            int tileWidth = mSheetBitmap.getWidth() / COLUMNS;
            int tileHeight = mSheetBitmap.getHeight() / ROWS;
            int left = (tile % COLUMNS) * tileWidth;
            int top = (tile / COLUMNS) * tileHeight;
            mSourceRect.set(left, top, left + tileWidth, top + tileHeight);
            mDestRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mSheetBitmap, mSourceRect, mDestRect, mPaint);
        }
    }
}
