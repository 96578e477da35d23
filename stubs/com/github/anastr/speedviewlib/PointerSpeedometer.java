// Stand-in for the SpeedView library's PointerSpeedometer, which no registry here serves: a dial
// from 0 to 100 whose pointer stands at the speed (held at the end of the dial above it), with the
// speed and its unit written under the centre.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class PointerSpeedometer extends View {
    /**
     * The range is fixed at 0 to 100 here, while SpeedView's maximum can be changed through
     * setMaxSpeed or layout attributes.
     */
    private static final float MAX_SPEED = 100;
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dial = new RectF();
    private float speed;
    private String unit = "";

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSpeed();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        showSpeed();
    }

    /**
     * Sets the speed at once, unlike SpeedView, whose speedTo animates the pointer to the new
     * speed.
     */
    public void speedTo(float speed) {
        this.speed = speed;
        showSpeed();
    }

    private void showSpeed() {
        setContentDescription(new DecimalFormat("#.##").format(speed) + " " + unit);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        dial.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(dial, START_ANGLE, SWEEP_ANGLE, false, paint);

        float angle = START_ANGLE + SWEEP_ANGLE * Math.max(0, Math.min(speed, MAX_SPEED)) / MAX_SPEED;
        paint.setColor(Color.rgb(255, 87, 34));
        canvas.drawArc(dial, START_ANGLE, angle - START_ANGLE, false, paint);
        double radians = Math.toRadians(angle);
        float radius = dial.width() / 2 - stroke;
        canvas.drawLine(dial.centerX(), dial.centerY(), dial.centerX() + (float) (radius * Math.cos(radians)),
                dial.centerY() + (float) (radius * Math.sin(radians)), paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(stroke * 1.5f);
        canvas.drawText(getContentDescription().toString(), dial.centerX(), dial.bottom - stroke, paint);
    }
}
