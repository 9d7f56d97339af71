package im.autobot.drabefen.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Creates Custom Animation object to animate between two predefined angles. Animation is done by
 * setting the angle on the CircleView object, so this kind of animation is probably not suitable
 * if you want the reported value actually match the real world until the animation is complete.
 */
public class AngleAnimation extends Animation {
    private float startAngle;
    private float endAngle;
    private CircleView circle;

    public AngleAnimation(CircleView circle, int endAngle) {
        // The start angle is read when the animation is built, not when it starts.
        this.startAngle = circle.getAngle();
        this.endAngle = endAngle;
        this.circle = circle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend: start 30, end 90 and time 0.5 give 60.
        float angle = startAngle + ((endAngle - startAngle) * interpolatedTime);
        circle.setAngle(angle);
        circle.requestLayout();
    }
}
