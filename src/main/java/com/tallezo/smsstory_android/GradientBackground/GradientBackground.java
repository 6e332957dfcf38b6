package com.tallezo.smsstory_android.GradientBackground;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds a white-to-black rectangle gradient drawable.
 */
public class GradientBackground {

  /**
   * This is a method named like the class, not a constructor, so it needs an instance to call. The
   * width and height become the drawable's intrinsic size.
   */
  public GradientDrawable GradientBackground(int width, int height){

    GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[] {
            Color.WHITE, Color.BLACK
    });
    gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    gradient.setShape(GradientDrawable.RECTANGLE);
    gradient.setSize(width, height);
    // Replaces the TR_BL orientation given at construction, so the gradient runs top to bottom.
    gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);

    gradient.setColors(new int[]{Color.WHITE,Color.BLACK});
      return gradient;
  }

}
