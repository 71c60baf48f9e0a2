package com.example.one.appone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Use this inside your activity to apply the animation.
 * {@link #startReveal()} will apply animation in the view you have assigned to.
 * <p/>
 * Simply call {@link #fromView(View)} and configure as it follows and then call {@link #startReveal()}
 */
@SuppressLint("ViewConstructor")
public class RevealOverlay extends View {
    private long duration;
    private boolean running = false;
    private OnFinishListener listener;
    /**
     * The snapshot of the current activity view displayed on screen
     */
    private Bitmap snapshot;
    private int startRadius;
    /**
     * The decorView of our window
     */
    private ViewGroup decorView;
    /**
     * The transparent area center abscissa
     */
    private float centerX = 0;
    /**
     * The transparent area center ordinate
     */
    private float centerY = 0;
    /**
     * The transparent area radius (the current one in the animation)
     */
    private int radius;
    /**
     * The transparent area maximum radius (end of the animation)
     */
    private int maxRadius;
    /**
     * The paint used for transparency magic
     */
    private Paint paint;
    /**
     * The animator listener used to clean things up.
     */
    private Animator.AnimatorListener animatorListener;
    /**
     * The animator listener used to update the radius and redraw.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener;

    /**
     * @param context the context used, we need it in order to obtain the current activity
     */
    private RevealOverlay (Context context, float centerX, float centerY, int startRadius) {
        // findActivity throws if the context chain holds no Activity. The decor view must be set,
        // along with the center and start radius, before computeMaxRadius reads them.
        super(context);

        decorView = (ViewGroup) findActivity(context).getWindow().getDecorView();
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        computeMaxRadius();
        createListeners();
    }

    private void attachOverlay() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        decorView.addView(this);
    }

    /**
     * The view must already be laid out. Otherwise width and height are 0 and the circle starts at
     * the view's corner with radius 0. Example: a 200x100 view at window x 40 gives center x 140
     * and start radius max(100, 50) = 100.
     */
    public static RevealOverlay fromView(View v) {
        Context context = v.getContext();

        int width = v.getWidth();
        int height = v.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        float centerX = absoluteX(v) +  halfW;
        float centerY = absoluteY(v) + halfH;
        int startRadius = Math.max(halfW, halfH);

        return new RevealOverlay(context, centerX, centerY, startRadius);
    }

    /**
     * Animates from 0 to maxRadius. The update listener adds startRadius, so the hole grows from
     * the view's half-size to maxRadius + startRadius. Duration is 0 unless setDuration was
     * called.
     */
    private ValueAnimator getAnimator() {
        ValueAnimator va = ValueAnimator.ofFloat(0, maxRadius).setDuration(duration);
        va.addUpdateListener(updateListener);
        va.addListener(animatorListener);

        return va;
    }

    /**
     * Clean things up after the animation is over.
     */
    private void release() {
        if (decorView != null) {
            decorView.removeView(this);
            decorView = null;
        }

        if (snapshot != null) {
            if (!snapshot.isRecycled()) {
                snapshot.recycle();
            }

            snapshot = null;
        }

        if (paint != null) {
            paint = null;
        }
    }

    /**
     * Animation circle center x coordinate,
     * relative to window left border
     */
    private static float absoluteX(View v) {
        float x = v.getX();

        ViewParent parent = v.getParent();
        if (parent != null && parent instanceof View) {
            x += absoluteX((View) parent);
        }

        return x;
    }

    /**
     * Animation circle center y coordinate,
     * relative to window top border
     */
    private static float absoluteY(View v) {
        float y = v.getY();

        ViewParent parent = v.getParent();
        if (parent != null && parent instanceof View ) {
            y += absoluteY((View) parent);
        }

        return y;
    }

    private Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }

            context = ((ContextWrapper)  context).getBaseContext();
        }

        throw new RuntimeException("Activity not found!");
    }

    private void createListeners() {
        animatorListener = new AnimatorListenerAdapter() {
            // The listener is called before release, so the overlay is still attached while it
            // runs.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFinished();
                }

                running = false;
                release();
            }
        };

        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (int) ((float) animation.getAnimatedValue()) + startRadius;
                // postInvalidate can be called from any thread.
                postInvalidate();
            }
        };
    }

    /**
     * Capture a snapshot of the window content. We use it in order to give
     * the illusion that the original content is cleared, even if we draw over it
     */
    private void captureSnapshot() {

        // Runs before attachOverlay, so the overlay itself is not in the captured image.
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }

        decorView.setDrawingCacheEnabled(true);

        // Copied before the drawing cache is disabled, since disabling it may discard the cache
        // bitmap.
        snapshot = Bitmap.createBitmap(decorView.getDrawingCache());
        decorView.setDrawingCacheEnabled(false);
    }

    /**
     * We need this so our animation is consistent, and will fill all the available space.
     * Time to use diagonals
     */
    private void computeMaxRadius () {
        // The four rectangles split the decor view at the point (centerX+startRadius,
        // centerY+startRadius). Their diagonals are that point's distances to the four window
        // corners. Example: in a 1080x1920 window with the point at (640, 1000), the distances are
        // about 1187, 1092, 1120 and 1020, so maxRadius is 1187.
        RectF r1 = new RectF(0, 0, centerX + startRadius, centerY + startRadius);
        RectF r2 = new RectF(r1.right, 0, decorView.getRight(), r1.bottom);
        RectF r3 = new RectF(0, r1.bottom, r1.right, decorView.getBottom());
        RectF r4 = new RectF(r3.right, r1.bottom, decorView.getRight(), r3.bottom);

        double d1 = Math.sqrt(Math.pow(r1.width(), 2) + Math.pow(r1.height(), 2));
        double d2 = Math.sqrt(Math.pow(r2.width(), 2) + Math.pow(r2.height(), 2));
        double d3 = Math.sqrt(Math.pow(r3.width(), 2) + Math.pow(r3.height(), 2));
        double d4 = Math.sqrt(Math.pow(r4.width(), 2) + Math.pow(r4.height(), 2));

        maxRadius = (int) Math.max(Math.max(d1, d2), Math.max(d3, d4));
    }


    /**
     * Animation duration.
     * @param duration in milliseconds
     * @return reference for chaining
     */
    public RevealOverlay setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Called when the animation ends, before the overlay is removed.
     * @return reference for chaining
     */
    public RevealOverlay setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Calls made while an animation is running are ignored. The order of the steps matters:
     * snapshot, then attach, then animate.
     */
    public void startReveal() {
        if (!running) {
            running = true;
            // release dropped the decor view and the paint after an earlier reveal, so take them
            // again.
            if (decorView == null) {
                decorView = (ViewGroup) findActivity(getContext()).getWindow().getDecorView();
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            captureSnapshot();
            attachOverlay();
            getAnimator().start();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int state;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            state = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        else
            state = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Not null here, because the overlay is attached only after captureSnapshot.
        canvas.drawBitmap(snapshot, 0, 0, null);

        // draw a transparent circle
        canvas.drawCircle(centerX, centerY, radius, paint);

        // draw our layer (screenshot with hole on it)
        canvas.restoreToCount(state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so the UI underneath gets no input while the overlay is attached.
        return true;
    }

    public interface OnFinishListener {
        void onFinished();
    }
}
