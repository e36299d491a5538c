/*
 * Draws a white two-bar icon that morphs into a single triangle turned by 90 degrees as progress
 * goes from 0 to 1. onBoundsChange derives the bar sizes from the bounds, and draw rebuilds both
 * bar paths from progress on every frame. The PROGRESS property sets progress and invalidates, so
 * an animator can drive the shape.
 */
package app.billing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

public class MenuIconDrawable extends Drawable {

  public final Paint paint;
  public final Path topPath;
  public final Path bottomPath;
  public final RectF bounds;
  /**
   * Meant to range from 0 to 1; values outside that range extrapolate the same formulas.
   */
  public float progress;
  public float width;
  public float height;
  public float baseBarWidth;
  public float baseBarGap;
  public float barHeight;

  public MenuIconDrawable(Context context) {
    super();
    this.topPath = new Path();
    this.bottomPath = new Path();
    this.paint = new Paint();
    this.bounds = new RectF();

    context.getResources();

    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.WHITE);

  }


  public static float interpolate(float fromX, float toX, float progress) {
    // Linear interpolation between fromX at progress = 0.0 and toX at progress = 1.0.
    return fromX + progress * (toX - fromX);
  }


  @Override
  public void draw(Canvas canvas) {
    // Both paths are reused across frames, so they are rewound before being rebuilt.
    topPath.rewind();
    bottomPath.rewind();
    // With 100x100 bounds at progress 0, the bars are 10 wide, 45 tall and 12.5 apart (totalWidth
    // 32.5). At progress 1 the gap is 0 and each bar is 22.5 wide with one top corner moved to
    // x=22.5, so the two paths form one triangle 45 wide and 45 tall.
    float barGap = interpolate(baseBarGap, 0, progress);
    float barWidth = interpolate(baseBarWidth, 0.5f * barHeight, progress);
    float firstBarTopLeft = interpolate(0, barWidth, progress);
    float totalWidth = barWidth * 2 + barGap;
    float secondBarLeft = barGap + barWidth;
    float secondBarTopRight = interpolate(totalWidth, secondBarLeft, progress);
    topPath.moveTo(0, 0);
    topPath.lineTo(firstBarTopLeft, -barHeight);
    topPath.lineTo(barWidth, -barHeight);
    topPath.lineTo(barWidth, 0);
    topPath.close();

    bottomPath.moveTo(secondBarLeft, 0);
    bottomPath.lineTo(secondBarLeft, -barHeight);
    bottomPath.lineTo(secondBarTopRight, -barHeight);
    bottomPath.lineTo(totalWidth, 0);
    bottomPath.close();

    canvas.save();

    // Shift to the right as progress grows.
    canvas.translate(interpolate(0,0.125f * barHeight, progress), 0);

    // Rotate about the center of the bounds.
    canvas.rotate(interpolate(0, 90, progress), width / 2, height / 2);
    // The paths extend upward from y=0, so adding barHeight/2 below the center centers them
    // vertically; for 100x100 bounds they span y 27.5 to 72.5.
    canvas.translate(width / 2 - totalWidth / 2, height / 2 + barHeight / 2);
    canvas.drawPath(topPath, paint);
    canvas.drawPath(bottomPath, paint);
    canvas.restore();

  }

  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    this.bounds.set(bounds);
    width = this.bounds.width();
    height = this.bounds.height();

    // All sizes stay zero until bounds are set, so a draw before onBoundsChange renders nothing.
    baseBarWidth = width / 10;
    barHeight = height * 0.45F;
    baseBarGap = width / 8;
  }

  @Override
  public void setAlpha(int alpha) {
    this.paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    this.paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Writing through this property also calls invalidateSelf, which a plain write to the progress
   * field does not.
   */
  private static final Property<MenuIconDrawable, Float> PROGRESS = new Property<MenuIconDrawable, Float>(Float.class, "progress") {
    @Override
    public Float get(MenuIconDrawable menuViewDrawable) {
      return menuViewDrawable.progress;
    }

    @Override
    public void set(MenuIconDrawable menuViewDrawable, Float value) {
      menuViewDrawable.progress = value;
      menuViewDrawable.invalidateSelf();
    }
  };
}
