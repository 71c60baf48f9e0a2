/*
 * Wraps one view's property animator behind chainable setters. Callers set target values, delay,
 * duration and interpolator in any order, and the animation runs only when start() is called.
 */
package view.cache;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * The animation state of one view. Each setter adds to the view's property animation and returns
 * this state for chaining; start() runs it.
 */
public class ViewState {
    private final ViewPropertyAnimator animator;

    ViewState(View v) {
        // View.animate() hands back the view's single animator, so two states made for the same
        // view set up the same animation, and the later setter wins.
        animator = v.animate();
    }

    public ViewState scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewState scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewState translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewState alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewState startDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public ViewState duration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewState interpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public void start() {
        animator.start();
    }
}
