package com.mibetro.calverel.ui.view.mpandroidchart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.renderer.b_2;
import com.github.mikephil.charting.utils.i_2;
import com.github.mikephil.charting.utils.k_2;
import com.github.mikephil.charting.utils.l_2;

/**
 * Bar renderer that draws each bar and its shadow as a rounded rectangle, all four corners using
 * the same radius.
 */
public class RoundBarRenderer extends b_2 {
    private float radius = 0;
    private RectF bounds = new RectF();

    public RoundBarRenderer(t3.a_2 c, com.github.mikephil.charting.animation.a_2 animator, l_2 viewPortHandler, int radius) {
        super(c, animator, viewPortHandler);
        this.radius = radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void n(Canvas canvas, u3.a_2 dataSet, int index) {
        i_2 trans = this.h.a(dataSet.V());

        l.setColor(dataSet.j());
        l.setStrokeWidth(k_2.e(dataSet.t0()));

        final boolean drawBorder = dataSet.t0() > 0.f;

        float phaseX = this.b.h();
        float phaseY = this.b.i();


        // draw the bar shadow before the values
        if (this.h.e()) {
            k.setColor(dataSet.L0());

            // Half the bar width, so each shadow spans from the entry's x value minus this to the
            // x value plus this.
            float barWidth = this.h.getBarData().Q() / 2f;

            // Shadows are drawn only for the first ceil(count * phaseX) entries, capped at count.
            // For example, 10 entries at phaseX 0.35 gives ceil(3.5) = 4.
            int visibleCount = Math.min((int) Math.ceil((float) (dataSet.L()) * phaseX), dataSet.L());

            for (int j = 0; j < visibleCount; j++) {

                float val = dataSet.w(j).i();

                bounds.left = val - barWidth;
                bounds.right = val + barWidth;

                trans.t(bounds);

                // A failed check skips only this entry. The failed check below ends the loop, so
                // no later entry is drawn.
                if (!a_5.I(bounds.right))
                    continue;

                if (!this.a_5.J(bounds.left))
                    break;

                bounds.top = a_5.j();
                bounds.bottom = a_5.f();

                // The shadow uses the same corner radius as the bar so the two outlines match.
                canvas.drawRoundRect(bounds, radius, radius, k);
            }
        }

        // initialize the buffer
        com.github.mikephil.charting.buffer.b_2 buffer = j[index];
        buffer.e(phaseX, phaseY);
        buffer.j(index);
        buffer.k(this.h.d(dataSet.V()));
        buffer.i(this.h.getBarData().Q());
        buffer.a(dataSet);

        trans.o(buffer.b);

        final boolean isSingleColor = dataSet.I().size() == 1;
        if (isSingleColor)
            c.setColor(dataSet.Z());


        // The buffer holds four floats per bar (left, top, right, bottom, as the RectF below reads
        // them). So j / 4 is the entry index; for example, j = 8 is entry 2.
        for (int j = 0; j < buffer.f(); j += 4) {

            if (!a_5.I(buffer.b[j + 2]))
                continue;

            if (!this.a_5.J(buffer.b[j]))
                break;

            if (!isSingleColor) {
                // Set the color for the currently drawn value.
                c.setColor(dataSet.H0(j / 4));
            }

            if (dataSet.w0() != null) {
                // Vertical gradient at a fixed x, running from the bar's bottom (j + 3) to its top
                // (j + 1).
                LinearGradient linearGradient = new LinearGradient(
                        buffer.b[j], buffer.b[j + 3], buffer.b[j], buffer.b[j + 1],
                        dataSet.w0().b(), dataSet.w0().a(), Shader.TileMode.MIRROR);
                c.setShader(linearGradient);
            }
            // Set after the data-set gradient, so when both exist the per-entry gradient wins.
            if (dataSet.Q() != null) {
                LinearGradient linearGradient = new LinearGradient(
                        buffer.b[j], buffer.b[j + 3], buffer.b[j], buffer.b[j + 1],
                        dataSet.n1(j / 4).b(), dataSet.n1(j / 4).a(), Shader.TileMode.MIRROR);
                c.setShader(linearGradient);
            }
            RectF rect = new RectF(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3]);
            Path path = new Path();
            // Eight values are the x and y radii of the four corners, all equal here.
            float[] rids = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            path.addRoundRect(rect, rids, Path.Direction.CCW);
            canvas.drawPath(path, c);

            if (drawBorder) {
                // The border is a plain rectangle over the rounded bar.
                canvas.drawRect(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3], l);
            }
        }
    }
}
