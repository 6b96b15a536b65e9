/*
 * Stand-in for the ad SDK's banner view (cn.boomp.android.ads.p), which can't be had here: a plain
 * solid strip with the word "Ad" and its slot id, no ad is fetched. Once on screen it tells its
 * listener d(this), "the banner was shown".
 */
package cn.boomp.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class p extends View {

    final String slotId;

    l listener;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public p(Context context, String publisherId, String slotId) {
        super(context);
        this.slotId = slotId;
        setBackgroundColor(Color.rgb(0x37, 0x47, 0x4f));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    /** The stand-in has one size, a strip the width of its parent. */
    public void setAdSize(String size) {
    }

    public void setAdEventListener(l listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.d(p.this);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("Ad " + slotId, getWidth() / 2f,
                (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
