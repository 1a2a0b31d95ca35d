/*
 * Hosts one child view that slides horizontally between an expanded position (translation 0), a
 * peek position (translation swipeRange, so a strip shadowWidth wide stays inside the layout) and
 * a hidden position whose left edge sits at the layout's right edge. It also paints a tinted shape
 * from the child's left edge to the layout's right edge. Touch handling intercepts mostly
 * horizontal drags and moves the child with the finger. On release it toggles on a tap, follows a
 * fling's direction, or snaps to whichever of expanded and peek is nearer. The offset field
 * mirrors the child's translation, and each move, snap and animation frame reports the derived
 * progress to an optional OffsetListener.
 */
package by.evrivik.wearfm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import by.evrivik.wearfm.R;

public class SwipeableLayout extends FrameLayout {

    /**
     * SCROLL and ANIMATING are transient states; only HIDDEN, PEEK and EXPANDED are resting states
     * that onMeasure re-snaps to.
     */
    public enum State {
        HIDDEN, PEEK, EXPANDED, SCROLL, ANIMATING
    }

    public interface OffsetListener {
        /**
         * @param offset 1 when expanded, 0 when peeking
         */
        void onOffsetChanged(float offset);
    }

    /**
     * Builds a circular arc that starts at the bottom of the child's left edge, bulges left to
     * startX at mid-height and ends at the top, giving the shadow a curved edge.
     */
    private static class ShadowCurve {
        private final RectF arcBounds = new RectF();
        private final PointF center = new PointF();
        private double startAngle;
        private double sweepAngle;
        private float cx;
        private float cy;

        private void appendArc(Path path) {
            path.moveTo(cx, cy);
            path.arcTo(arcBounds, (float) Math.toDegrees(startAngle), (float) Math.toDegrees(sweepAngle));
        }

        /**
         * The circle passes through (endX, 0), (startX, h/2) and (endX, h), so by symmetry its
         * center lies at y = h/2; e.g. startX 0, endX 40, h 100 gives center (51.25, 50) and
         * radius 51.25.
         */
        private void fit(float startX, float endX, float h) {
            cx = endX;
            cy = h;

            computeCenter(endX, 0, startX, h / 2, endX, h, center);
            final float radius = computeRadius(endX, 0, startX, h / 2, cx, cy);
            arcBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

            // Both angles are moved into [0, 2π) so the sweep is positive and passes through 180°,
            // the leftmost point; in the example the start is about 102.7°, the finish about
            // 257.3° and the sweep about 154.6°, whereas a raw finish of -102.7° would sweep the
            // other way round the circle.
            double finishAngle = Math.atan2(0 - center.y, endX - center.x);
            if (finishAngle < 0)
                finishAngle += 2 * Math.PI;

            startAngle = Math.atan2(cy - center.y, cx - center.x);
            if (startAngle < 0)
                startAngle += 2 * Math.PI;

            sweepAngle = finishAngle - startAngle;
        }

        // center of the circle through three points
        private void computeCenter(float x1, float y1, float x2, float y2, float x3, float y3, PointF out) {
            float x2Sq = x2 * x2;
            float y2Sq = y2 * y2;
            float x3Sq = x3 * x3;
            float y3Sq = y3 * y3;
            double norm23 = x2Sq + y2Sq - x3Sq - y3Sq;
            float x1Sq = x1 * x1;
            float y1Sq = y1 * y1;
            double norm31 = x3Sq + y3Sq - x1Sq - y1Sq;
            double norm12 = x1Sq + y1Sq - x2Sq - y2Sq;
            // Proportional to the signed area of the triangle, so it is zero when the points are
            // collinear and the center is undefined.
            double denominator = ((y2 - y3) * x1 + (y3 - y1) * x2 + (y1 - y2) * x3) * 2.0f;

            out.x = (float) (-(y1 * norm23 + y2 * norm31 + y3 * norm12) / denominator);
            out.y = (float) ((x1 * norm23 + x2 * norm31 + x3 * norm12) / denominator);
        }

        private float computeRadius(float x1, float y1, float x2, float y2, float x3, float y3) {
            final double a = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
            final double b = Math.sqrt((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3));
            final double c = Math.sqrt((x3 - x1) * (x3 - x1) + (y3 - y1) * (y3 - y1));
            // circumradius, triangle area from Heron's formula
            double s = (a + b + c) / 2;
            // With the example points, a and b are about 64.03, c is 100 and the area is 2000, so
            // the radius is 4100 * 100 / 8000 = 51.25.
            return (float) (a * b * c / (Math.sqrt((s - a) * s * (s - b) * (s - c)) * 4));
        }
    }

    private VelocityTracker velocityTracker;
    /**
     * downX, downY and startOffset are recorded by onInterceptTouchEvent on ACTION_DOWN and are
     * reused by onTouchEvent to measure the drag.
     */
    private float downX;
    private float downY;
    /**
     * Stays true while the gesture has moved no more than twice the touch slop; endTouch then
     * treats the gesture as a tap.
     */
    private boolean tapPending;
    private State state;
    private float startOffset;
    private OffsetListener listener;
    /**
     * Width minus shadowWidth, recomputed on every measure; it is the peek offset and the
     * denominator of the progress value.
     */
    private float swipeRange;
    /**
     * Current horizontal translation of the child: 0 when expanded, swipeRange when peeking,
     * swipeRange + shadowWidth when hidden.
     */
    private float offset;
    private final ShadowCurve shadowCurve = new ShadowCurve();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    private final float shadowWidth;
    private final float shadowAlpha;
    private final int shadowColor;

    private int touchSlop;
    private int doubleTouchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    public SwipeableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        doubleTouchSlop = touchSlop * 2;
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwipeableLayout, defStyle, 0);

        shadowWidth = array.getDimension(R.styleable.SwipeableLayout_shadowWidth, 0);
        shadowAlpha = array.getFloat(R.styleable.SwipeableLayout_shadowAlpha, 0.3f);
        shadowColor = array.getColor(R.styleable.SwipeableLayout_shadowColor, Color.GRAY);

        // The default of -1, or an index outside the enum, leaves state null; null fails all three
        // checks below and becomes PEEK, as do the SCROLL and ANIMATING indices.
        int initialState = array.getInt(R.styleable.SwipeableLayout_initialState, -1);

        array.recycle();

        if (initialState >= 0 && initialState < State.values().length) {
            state = State.values()[initialState];
        }

        if (state != State.HIDDEN && state != State.PEEK && state != State.EXPANDED) {
            state = State.PEEK;
        }

        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Skipping a zero width keeps swipeRange from being derived before the layout has a size.
        // Each pass re-snaps a resting state whose offset no longer matches the new width; SCROLL
        // and ANIMATING are left alone.
        if (width > 0) {
            swipeRange = width - shadowWidth;
            if (state == State.PEEK && offset != swipeRange) {
                peek(false);
            } else if (state == State.EXPANDED && offset != 0) {
                expand(false);
            } else if (state == State.HIDDEN && offset != (swipeRange + shadowWidth)) {
                hide(false);
            }
        }
    }

    /**
     * Only the first child is moved, so any further children stay in place.
     */
    private View getChildView() {
        if (getChildCount() == 0) {
            throw new RuntimeException("SwipeableLayout must containt one direct child");
        }
        return getChildAt(0);
    }

    private void setOffs(float offset) {
        this.offset = offset;
        getChildView().setTranslationX(offset);
        invalidate();

        if (listener != null) {
            // Progress is 1 at offset 0 and 0 at swipeRange. When hidden it goes negative: with
            // width 200 and shadowWidth 20, swipeRange is 180 and the hidden offset 200 gives
            // -20/180, about -0.11.
            listener.onOffsetChanged((swipeRange - offset) / swipeRange);
        }
    }

    public void expand(boolean animate) {
        if (animate) {
            // ANIMATING makes onTouchEvent ignore touches until onAnimationEnd stores the final
            // state. Each animation frame copies the child's translation back into offset and
            // repeats the listener notification, because setOffs is not used here.
            state = State.ANIMATING;
            getChildView().animate()
                    .translationX(0)
                    .setUpdateListener(animation -> {
                        offset = getChildView().getTranslationX();
                        invalidate();
                        if (listener != null) {
                            listener.onOffsetChanged((swipeRange - offset) / swipeRange);
                        }
                    })
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            state = State.EXPANDED;
                        }
                    })
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(300)
                    .start();
        } else {
            state = State.EXPANDED;
            setOffs(0);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction is allowed while the child can still move toward the peek offset,
        // and a positive one while it is away from 0; e.g. when expanded at offset 0, only
        // negative returns true. Nothing scrolls while hidden.
        return state != State.HIDDEN
                && ((direction < 0 && offset < swipeRange) || (direction > 0 && offset > 0));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    public void hide(boolean animate) {
        if (animate) {
            state = State.ANIMATING;
            getChildView().animate()
                    .translationX(swipeRange + shadowWidth)
                    .setUpdateListener(animation -> {
                        offset = getChildView().getTranslationX();
                        invalidate();

                        if (listener != null) {
                            listener.onOffsetChanged((swipeRange - offset) / swipeRange);
                        }
                    })
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            state = State.HIDDEN;
                        }
                    })
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(300)
                    .start();
        } else {
            state = State.HIDDEN;
            setOffs(swipeRange + shadowWidth);
        }
    }

    public boolean isExpanded() {
        return state == State.EXPANDED;
    }

    public void peek(boolean animate) {
        if (animate) {
            state = State.ANIMATING;
            getChildView().animate()
                    .translationX(swipeRange)
                    .setUpdateListener(animation -> {
                        offset = getChildView().getTranslationX();
                        invalidate();

                        if (listener != null) {
                            listener.onOffsetChanged((swipeRange - offset) / swipeRange);
                        }
                    })
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            state = State.PEEK;
                        }
                    })
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(300)
                    .start();
        } else {
            state = State.PEEK;
            setOffs(swipeRange);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int h = getHeight();

        // The same progress as the listener gets: 1 expanded, 0 peeking.
        float alphaFactor = (swipeRange - offset) / swipeRange;

        float curveRange = shadowWidth * 2;
        // The bulge grows as the child slides out: 0 when expanded and 2 * shadowWidth when
        // peeking. Below 10 px the three arc points are nearly collinear, so the center and radius
        // would grow without bound; a straight vertical edge is drawn instead.
        float curveWidth = curveRange * (1 - alphaFactor);

        path.reset();

        if (curveWidth > 10) {
            shadowCurve.fit(offset, offset + curveWidth, h);
            shadowCurve.appendArc(path);
        } else {
            path.moveTo(offset, h);
            path.lineTo(offset, 0);
        }

        // Closing through the right corners fills everything from the curved or straight edge to
        // the layout's right side.
        path.lineTo(width, 0);
        path.lineTo(width, h);
        path.close();

        // Opacity runs from shadowAlpha when peeking to fully opaque when expanded; e.g.
        // shadowAlpha 0.3 at progress 0.5 gives 0.65, so an alpha byte of 165.
        float alpha = shadowAlpha + alphaFactor * (1 - shadowAlpha);
        int color = Color.argb((int) (alpha * 255), Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            // Returning false lets the child receive the down event, while the start point and
            // offset are kept for the drag.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                tapPending = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (state != State.SCROLL) {
                    float deltaX = ev.getX() - downX;
                    float deltaY = ev.getY() - downY;
                    // Squared distances are compared against squared slops to avoid a square root;
                    // e.g. a touch slop of 8 gives thresholds of 64 for intercepting and 256 for
                    // cancelling the tap.
                    float distSquared = deltaX * deltaX + deltaY * deltaY;
                    if (tapPending) {
                        if (distSquared > doubleTouchSlop * doubleTouchSlop) {
                            tapPending = false;
                        }
                    }
                    // A drag is intercepted only once it passes the slop and is more horizontal
                    // than vertical, so vertical gestures stay with the child.
                    if (distSquared > touchSlop * touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (state == State.PEEK || state == State.EXPANDED) {
                            state = State.SCROLL;
                        }
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                return false;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No drag, tap or fling is handled while hidden or during an animation.
        if (state == State.HIDDEN || state == State.ANIMATING) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down is claimed only on the child or within half the shadow width to its
                // left; e.g. at offset 180 with shadowWidth 20, only x >= 170.
                return ev.getX() >= offset - shadowWidth / 2;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - downX;
                float deltaY = ev.getY() - downY;
                float distSquared = deltaX * deltaX + deltaY * deltaY;
                if (tapPending) {
                    if (distSquared > doubleTouchSlop * doubleTouchSlop) {
                        tapPending = false;
                    }
                }
                if (state != State.SCROLL) {
                    if (distSquared > touchSlop * touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (state == State.PEEK || state == State.EXPANDED) {
                            state = State.SCROLL;
                        }
                    }
                }
                if (state == State.SCROLL && deltaX != 0) {
                    // The offset follows the finger from where the gesture began and is clamped to
                    // [0, swipeRange], so dragging cannot hide the view. For example, starting at
                    // 180 and moving 50 px left gives 130.
                    float newOffset = startOffset + deltaX;
                    if (newOffset < 0) {
                        newOffset = 0;
                    }
                    setOffs(newOffset > swipeRange ? swipeRange : newOffset);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                endTouch(ev);
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                return true;
        }

        return false;
    }

    private void endTouch(MotionEvent ev) {
        if (tapPending) {
            // A tap that moved past the slop has begun a scroll; it toggles from where it began.
            if (state == State.SCROLL) {
                // Restoring the resting state makes toggle pick the opposite of where the gesture
                // started: from 0 it peeks, otherwise it expands.
                state = startOffset == 0 ? State.EXPANDED : State.PEEK;
            }
            toggle();
        } else if (state == State.SCROLL) {
            final VelocityTracker velocityTracker = this.velocityTracker;
            // Velocity is in pixels per second, capped at the maximum fling velocity. A fast
            // enough horizontal fling decides the target by direction; a slower release snaps by
            // position.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float velocity = velocityTracker.getXVelocity(ev.getPointerId(0));
            if (Math.abs(velocity) > minFlingVelocity) {
                settleByVelocity(velocity);
            } else {
                settle();
            }
        }
        // The tracker is released after every gesture and tapPending is re-armed, so the next
        // gesture starts fresh.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        tapPending = true;
    }

    private void cancelTouch() {
        // A cancelled drag snaps by position and never toggles.
        if (state == State.SCROLL) {
            settle();
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        tapPending = true;
    }

    private void toggle() {
        if (isExpanded()) {
            peek(true);
        } else {
            expand(true);
        }
    }

    private void settleByVelocity(float velocity) {
        // Rightward (positive) velocity slides the child toward peek; leftward velocity expands
        // it.
        if (velocity > 0) {
            peek(true);
        } else if (velocity < 0) {
            expand(true);
        }
    }

    private void settle() {
        // The halfway point decides the snap; with swipeRange 180, offset 89 expands and offset 90
        // peeks.
        if (offset < (swipeRange / 2)) {
            expand(true);
        } else {
            peek(true);
        }
    }

    /**
     * Holds a single listener and replaces any previous one; passing null stops the notifications,
     * since every call site checks for null.
     */
    public void setListener(OffsetListener listener) {
        this.listener = listener;
    }
}
