/*
 * Sizes and places views by scaling design values from a 480x800 layout to the real screen. The
 * constructor reads the display size and orientation once and keeps them in fields. Every
 * transform and addView method reads those fields. Width values scale against the 480 side in
 * portrait and the 800 side in landscape; height values do the opposite. The addView methods turn
 * a four-value info array into RelativeLayout margins and a size, then add the view to the given
 * container.
 */
package net.Zallevia.Sperryrfg.CLocationRadio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * 
 * @Description: 动态获取分辨率，并按 480x800 的基准换算尺寸
 */
public class AdaptScreen
{
    private Context         context         = null;
    /**
     * Filled once in the constructor; never refreshed, so a later rotation is not reflected.
     */
    private DisplayMetrics dm              = new DisplayMetrics();
    /**
     * windH always holds the longer display side and windW the shorter, whatever the current
     * orientation.
     */
    private int             windH;
    private int             windW;
    /**
     * Stays false when the orientation is neither landscape nor portrait, so such screens scale as
     * portrait.
     */
    private Boolean         isLANDSCAPE    = false;

    public AdaptScreen(Context contexts)
    {
        context = contexts;
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For a 720x1280 display, in either orientation, windH = 1280 and windW = 720.
        windH = dm.widthPixels > dm.heightPixels ? dm.widthPixels:dm.heightPixels;
        windW = dm.heightPixels < dm.widthPixels ? dm.heightPixels:dm.widthPixels;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isLANDSCAPE = true;
        }
        else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isLANDSCAPE = false;
        }
    }

    public int getW()
    {
        return windW;
    }

    public int getH()
    {
        return windH;
    }

    /**
     * Uses the same formula as screenTransformWDB and keeps the fractional result.
     */
    public float ZoomW(float num)
    {
        float zoomNum = 0;
        if (isLANDSCAPE)
        {
            zoomNum = (windH * num * 1.0f / 800);
        }
        else
        {
            zoomNum = (windW * num * 1.0f / 480);
        }
        return zoomNum;
    }

    /**
     * Truncates toward zero. On a 720x1280 screen, 100 gives 1280*100/800 = 160 in portrait and
     * 720*100/480 = 150 in landscape.
     */
    public int screenTransformH(float num)
    {
        if (isLANDSCAPE)
        {
            return (int) (windW * num * 1.0f / 480);
        }
        else
        {
            return (int) (windH * num * 1.0f / 800);
        }
    }

    /**
     * Mirrors screenTransformH. On a 720x1280 screen, 100 gives 720*100/480 = 150 in portrait and
     * 1280*100/800 = 160 in landscape.
     */
    public int screenTransformW(float num)
    {
        if (isLANDSCAPE)
        {
            return (int) (windH * num * 1.0f / 800);
        }
        else
        {
            return (int) (windW * num * 1.0f / 480);
        }
    }

    /**
     * @param btn
     *            动态添加按钮
     * @param resID
     *            获取drawable中图片资源ID
     * @param info
     *            按钮信息 info[0]为 图片宽度 在资源图片的基础上 info[1]为 图片高度 在资源图片的基础上 info[2]为
     *            被添加按钮左边距 info[3]为 被添加按钮顶边距
     * @param RelativeLayout
     *            使用的容器
     */
    public void addView(View btn, int resID, int[] info, RelativeLayout RelativeLayout)
    {
        // The view is added with its layout params first; the background image is set afterwards
        // and does not change the computed size.
        addView(btn, info, RelativeLayout);
        btn.setBackgroundResource(resID);
    }

    /**
     * @param btn
     *            动态添加按钮
     * @param info
     *            按钮信息 info[0]为 图片宽度 在资源图片的基础上 info[1]为 图片高度 在资源图片的基础上 info[2]为
     *            被添加按钮左边距 info[3]为 被添加按钮顶边距
     * @param RelativeLayout
     *            使用的容器
     */
    public void addView(View btn, int[] info, RelativeLayout RelativeLayout)
    {
        // Widths and left margins use the width scale; heights and top margins use the height
        // scale. Each value is truncated separately, so w1 + x1 can be one pixel short of the
        // scaled sum.
        int w1 = screenTransformW(info[0]);
        int h1 = screenTransformH(info[1]);
        int x1 = screenTransformW(info[2]);
        int y1 = screenTransformH(info[3]);
        LayoutParams lp1 = new LayoutParams(w1, h1);
        lp1.leftMargin = x1;
        lp1.topMargin = y1;
        // Any view already attached to another parent makes RelativeLayout.addView throw
        // IllegalStateException.
        RelativeLayout.addView(btn, lp1);
    }

    /**
     * @param btn
     *            动态添加按钮
     * @param resID
     *            获取drawable中图片资源ID
     * @param info
     *            按钮信息 info[0]为 图片宽度 在资源图片的基础上 info[1]为 图片高度 在资源图片的基础上
     *            info[2]为 被添加按钮左边距 info[3]为 被添加按钮顶边距
     * @param RelativeLayout
     *            使用的容器
     */
    public void addView(View btn, int resID, float[] info, RelativeLayout RelativeLayout)
    {
        addView(btn, info, RelativeLayout);
        btn.setBackgroundResource(resID);
    }

    /**
     * 
     * @param btn
     *            动态添加按钮
     * @param info
     *            按钮信息 info[0]为 图片宽度 在资源图片的基础上 info[1]为 图片高度 在资源图片的基础上
     *            info[2]为 被添加按钮左边距 info[3]为 被添加按钮顶边距
     * @param RelativeLayout
     *            使用的容器
     */
    public void addView(View btn, float[] info, RelativeLayout RelativeLayout)
    {
        int w1 = screenTransformW(info[0]);
        int h1 = screenTransformH(info[1]);
        int x1 = screenTransformW(info[2]);
        int y1 = screenTransformH(info[3]);
        LayoutParams lp1 = new LayoutParams(w1, h1);
        lp1.leftMargin = x1;
        lp1.topMargin = y1;
        RelativeLayout.addView(btn, lp1);
    }

    /**
     * Float forms of screenTransformH and screenTransformW; they skip the int truncation.
     */
    public float screenTransformHDB(float num)
    {
        if (isLANDSCAPE)
        {
            return (windW * num * 1.0f / 480);
        }
        else
        {
            return (windH * num * 1.0f / 800);
        }
    }

    public float screenTransformWDB(float num)
    {
        if (isLANDSCAPE)
        {
            return (windH * num * 1.0f / 800);
        }
        else
        {
            return (windW * num * 1.0f / 480);
        }
    }

    public void addViewDB(View btn, int resID, float[] info, RelativeLayout RelativeLayout)
    {
        addViewDB(btn, info, RelativeLayout);
        btn.setBackgroundResource(resID);
    }

    /**
     * info values are taken as real pixels and are not scaled.
     */
    public void addViewNoScale(View btn, int[] info, RelativeLayout RelativeLayout)
    {
        int w1 = info[0];
        int h1 = info[1];
        int x1 = info[2];
        int y1 = info[3];
        LayoutParams lp1 = new LayoutParams(w1, h1);
        lp1.leftMargin = x1;
        lp1.topMargin = y1;
        RelativeLayout.addView(btn, lp1);
    }

    /**
     * Height is derived from the width entry info[0] using a 365:800 ratio, and info[1] is not
     * read.
     */
    public void addViewDB(View btn, float[] info, RelativeLayout RelativeLayout)
    {
        int w1 = screenTransformW(info[0]);
        // Portrait 720-wide screen with info[0] = 100: the width scale gives 150.0, and
        // 150*800/365 ≈ 328.77, which truncates to 328.
        int h1 = (int) (screenTransformWDB(info[0]) * 1.0f * 800 / 365);
        int x1 = screenTransformW(info[2]);
        int y1 = screenTransformH(info[3]);
        LayoutParams lp1 = new LayoutParams(w1, h1);
        lp1.leftMargin = x1;
        lp1.topMargin = y1;
        RelativeLayout.addView(btn, lp1);
    }
}
