/*
 * Shows and hides views either at once or with a 500 ms slide, and always sets the new visibility
 * immediately. The public toggles read the current visibility and pick the opposite. Each public
 * method delegates to one of four private helpers. Two of them animate with a TranslateAnimation
 * whose offsets come from the view's width or a fixed 50 pixels; the other two ignore the offsets
 * and only set visibility.
 */
package org.melrodex.ui.viewer.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewEffects {

	// Toggle View
    public static void toggleControls(View view) {
        // Hiding moves the view down by its own width, and showing moves it from that offset back
        // to rest: a width of 300 gives a 300 pixel slide on the Y axis. Before layout the width
        // is 0, and the view does not move.
        if(view.getVisibility() == View.VISIBLE)
            slideVertically(view, View.GONE, 0, view.getWidth());
        else
            slideVertically(view, View.VISIBLE, view.getWidth(), 0);
	}
    /**
     * Only visibility changes here, because setVisibilityOnly ignores both offsets.
     */
    public static void toggleControlsWithoutAnimation(View view) {
        if(view.getVisibility() == View.VISIBLE)
            setVisibilityOnly(view, View.GONE, 0, view.getWidth());
        else
            setVisibilityOnly(view, View.VISIBLE, view.getWidth(), 0);
	}
    public static void hideWithoutAnimation(View view) {
        setVisibilityOnly(view, View.GONE, 0, view.getWidth());
	}
    /**
     * Has the same effect as toggleControlsWithoutAnimation, but goes through the share helper.
     */
    public static void toggleControlsForShare(View view) {
        if(view.getVisibility() == View.VISIBLE)
            setVisibilityForShare(view, View.GONE, 0, view.getWidth());
        else
            setVisibilityForShare(view, View.VISIBLE, view.getWidth(), 0);
	}
    
    /**
     * Uses a fixed 50 pixel distance instead of the width: hiding slides the view down 50 pixels,
     * and showing raises it from 50 pixels below.
     */
    public static void toggleToolbarControlsDownward(View view) {
        if(view.getVisibility() == View.VISIBLE)
            slideVertically(view, View.GONE, 0, 50);
        else
            slideVertically(view, View.VISIBLE, 50, 0);
	}

    // Hide View
    public static void hide(View view) {
        slideVertically(view, View.GONE, 0, view.getWidth());
    }
    
    /**
     * The slide runs left: with a width of 300, X goes from 0 to -300.
     */
    public static void hideSideways(View view) {
        slideHorizontally(view, View.GONE, 0, view.getWidth());
    }
    
    public static void hideForShare(View view) {
        setVisibilityOnly(view, View.GONE, 0, view.getWidth());
    }

    // Show View
    public static void show(View view) {
        slideVertically(view, View.VISIBLE, view.getWidth(), 0);
    }

    // Vertical slide, then the new visibility
    private static void slideVertically(View view, final int visibility, float startDelta, float endDelta) {
        Animation anim = new TranslateAnimation(0, 0, startDelta, endDelta);
        anim.setDuration(500L);
        view.startAnimation(anim);
        // Visibility changes as the animation starts, not when it ends, since no listener is
        // attached.
        view.setVisibility(visibility);
    }
    // Only changes visibility, no animation
    private static void setVisibilityOnly(View view, final int visibility, float startDelta, float endDelta) {
        view.setVisibility(visibility);
    }
    // Only changes visibility, no animation
    private static void setVisibilityForShare(View view, final int visibility, float startDelta, float endDelta) {
        view.setVisibility(visibility);
    }
    // Horizontal slide in the opposite direction, then the new visibility
    private static void slideHorizontally(View view, final int visibility, float startDelta, float endDelta) {
        // Both X deltas are negated, so positive offsets move the view left, while the Y deltas
        // stay 0.
        Animation anim = new TranslateAnimation(-startDelta, -endDelta, 0.0f, 0.0f);
        anim.setDuration(500L);
        view.startAnimation(anim);
        view.setVisibility(visibility);
    }
  /**
   * Unlike toggleControlsWithoutAnimation, this animates: the same 500 ms vertical slide as
   * toggleControls.
   */
  public static void toggleControlsSliding(View view) {
        if(view.getVisibility() == View.VISIBLE)
            slideVertically(view, View.GONE, 0, view.getWidth());
        else
            slideVertically(view, View.VISIBLE, view.getWidth(), 0);
}
  public static void hideSliding(View view) {
        slideVertically(view, View.GONE, 0, view.getWidth());
}
  public static void toggleToolbarControls(View view) {
      if(view.getVisibility() == View.VISIBLE)
          slideVertically(view, View.GONE, 0, 0-50);
      else
          slideVertically(view, View.VISIBLE, 0-50, 0);
}
  
  /**
   * This method only ever shows the view; a view that is already visible is left as it is.
   */
  public static void toggleControlsForShareControl(View view) {
      if(view.getVisibility() != View.VISIBLE)
          setVisibilityOnly(view, View.VISIBLE, view.getWidth(), 0);
	}
  public static void hideShareControl(View view) {
          setVisibilityOnly(view, View.GONE, 0, view.getWidth());
	}
}
