// Stand-in for Twilio Video's video view (not served): a View that draws the attached track's frame
// (a plain panel naming its source), mirrored when asked.
package com.twilio.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mirror;
    private VideoTrack track;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        invalidate();
    }

    void attach(VideoTrack track) {
        this.track = track;
        invalidate();
    }

    void detach(VideoTrack track) {
        if (this.track == track) {
            this.track = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A disabled or missing track shows nothing, so the views behind stay visible.
        if (track == null || !track.isEnabled()) {
            return;
        }
        // Only a grey panel with the source's label is drawn; the real view draws the track's
        // video frames.
        canvas.drawColor(Color.DKGRAY);
        canvas.save();
        if (mirror) {
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        canvas.drawText(track.describeFrame(), getWidth() / 2f, getHeight() / 2f, textPaint);
        canvas.restore();
    }
}
