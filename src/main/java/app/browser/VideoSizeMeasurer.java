/*
 * Works out the size a video view should take from a pair of View measure specs, the video's pixel
 * size, its sample aspect ratio, its rotation and the scale mode. Callers set the public input
 * fields, call measure, then read measuredWidth and measuredHeight. Scale mode 0 fits inside the
 * bounds, 1 fills them and may overflow them, 3 takes the specs, 4 and 5 force 16:9 and 4:3, and
 * other values wrap to the video size.
 */
package app.browser;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Calculates the measured video size.
 */
public final class VideoSizeMeasurer
{

    // ====================================================================== //
    // ====================================================================== //

    public void measure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;
        // For a quarter turn the specs are swapped, so the rest of the math runs in the video's
        // own orientation.
        if (rotation == 90 || rotation == 270)
        {
            widthSpec = heightMeasureSpec;
            heightSpec = widthMeasureSpec;
        }

        // These defaults stand while the video size is not positive. getDefaultSize returns the
        // video dimension for an UNSPECIFIED spec and the spec size otherwise.
        int width = View.getDefaultSize(videoWidth, widthSpec);
        int height = View.getDefaultSize(videoHeight, heightSpec);

        // scale mode 3 matches the parent: the specs are taken as they are
        if (scaleMode != 3)
        {

            int specMode;
            int specSize;

            if (videoWidth > 0 && videoHeight > 0)
            {

                specMode = View.MeasureSpec.getMode(widthSpec);
                specSize = View.MeasureSpec.getSize(widthSpec);

                int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightSpec);

                if (specMode == View.MeasureSpec.AT_MOST
                        && heightSpecMode == View.MeasureSpec.AT_MOST)
                {
                    float specAspectRatio = (float) specSize
                            / (float) heightSpecSize;
                    float displayAspectRatio;

                    switch (scaleMode)
                    {
                        case 4: // 16:9
                            displayAspectRatio = (rotation == 90 || rotation == 270)
                                    ? 9f / 16f
                                    : 16f / 9f;
                            break;
                        case 5: // 4:3
                            displayAspectRatio = (rotation == 90 || rotation == 270)
                                    ? 3f / 4f
                                    : 4f / 3f;
                            break;
                        default:
                            // The pixel ratio is corrected by the sample aspect ratio only when
                            // both parts are positive; for example, 720x576 with 16:15 gives 1.25
                            // * 16 / 15 = 1.333.
                            displayAspectRatio = (float) videoWidth
                                    / (float) videoHeight;
                            if (sarNum > 0 && sarDen > 0)
                                displayAspectRatio = displayAspectRatio * sarNum
                                        / sarDen;
                            break;
                    }

                    // Example: a 1280x720 video (ratio 1.778) in bounds of at most 1080x1920
                    // (ratio 0.5625) is wider than the bounds. Fit gives 1080x607, fill gives
                    // 3413x1920, and wrap gives 1080x607 because the video width 1280 is capped at
                    // 1080.
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                    switch (scaleMode)
                    {
                        case 0: // fit, without clip
                        case 4:
                        case 5:
                            if (shouldBeWider)
                            {
                                // too wide, fix width
                                width = specSize;
                                height = (int) (width / displayAspectRatio);
                            }
                            else
                            {
                                // too high, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        case 1: // fill, may clip
                            if (shouldBeWider)
                            {
                                // not high enough, fix height
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            else
                            {
                                // not wide enough, fix width
                                width = specSize;
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                        default:
                            // wrap content, never larger than the video itself
                            if (shouldBeWider)
                            {
                                width = Math.min(videoWidth, specSize);
                                height = (int) (width / displayAspectRatio);
                            }
                            else
                            {
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                    }
                }
                else if (specMode == View.MeasureSpec.EXACTLY
                        && heightSpecMode == View.MeasureSpec.EXACTLY)
                {
                    // the size is fixed
                    width = specSize;
                    height = heightSpecSize;

                    // for compatibility, we adjust size based on aspect ratio
                    if (videoWidth * height < width * videoHeight)
                        width = height * videoWidth / videoHeight;
                    else if (videoWidth * height > width * videoHeight)
                        height = width * videoHeight / videoWidth;
                }
                else if (specMode == View.MeasureSpec.EXACTLY)
                {
                    // only the width is fixed, adjust the height to match aspect
                    // ratio if possible
                    width = specSize;
                    // Integer division truncates: width 1080 for a 1920x1080 video gives 607, not
                    // 608.
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST
                            && height > heightSpecSize)
                    {
                        // couldn't match aspect ratio within the constraints
                        height = heightSpecSize;
                    }
                }
                else if (heightSpecMode == View.MeasureSpec.EXACTLY)
                {
                    // only the height is fixed, adjust the width to match aspect
                    // ratio if possible
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                    if (specMode == View.MeasureSpec.AT_MOST && width > specSize)
                    {
                        // couldn't match aspect ratio within the constraints
                        width = specSize;
                    }
                }
                else
                {
                    // neither the width nor the height are fixed, try to use
                    // actual video size
                    width = videoWidth;
                    height = videoHeight;
                    // This branch is reached only when at least one side is UNSPECIFIED and
                    // neither is EXACTLY, since both AT_MOST and any EXACTLY are handled above.
                    // Height is clamped first, then width, so the width clamp can shrink the
                    // height further.
                    if (heightSpecMode == View.MeasureSpec.AT_MOST
                            && height > heightSpecSize)
                    {
                        // too tall, decrease both width and height
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                    }
                    if (specMode == View.MeasureSpec.AT_MOST && width > specSize)
                    {
                        // too wide, decrease both width and height
                        width = specSize;
                        height = width * videoHeight / videoWidth;
                    }
                }
            }
        }
        else
        {
            width = widthSpec;
            height = heightSpec;
        }

        measuredWidth = width;
        measuredHeight = height;
    }

    /**
     * Video pixel size; both must be positive for any aspect logic to run.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Sample aspect ratio parts, used only for the default display ratio and only when both are
     * positive.
     */
    public int sarNum;
    public int sarDen;

    /**
     * Outputs of measure, overwritten on every call, including in scale mode 3.
     */
    public int measuredWidth;
    public int measuredHeight;

    /**
     * Defaults to 0, which fits without clipping.
     */
    public int scaleMode = 0;
    /**
     * In degrees. Only 90 and 270 swap the specs and invert the forced 16:9 and 4:3 ratios; other
     * values are treated as upright.
     */
    public int rotation;

    public VideoSizeMeasurer(View view)
    {
        new WeakReference<>(view);
    }
}
