/*
 * Small replacement of the MPAndroidChart class of this name (the library is not served here),
 * written from the calls in CallHistoryReportActivity: only what it uses.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A pie chart view: one slice per entry of its data set, sized by value, in the set's colours,
 * starting at the rotation angle and going clockwise, with an optional hole, a translucent ring
 * around it, entry labels and values. Without data, or when all values are 0, it shows the no-data
 * text. Sizes given to the setters are in dp. Not done: touch (rotation, tap highlight), animation
 * (drawn at once), legend and description drawing, centre text (none is ever set).
 */
public class PieChart extends View {

    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;

    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float rotationAngle = 0f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;

    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;

    private boolean drawCenterText = true;
    private Typeface centerTextTypeface;
    private float centerTextSize = 12f;

    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;
    private boolean usePercentValues;

    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Only this constructor, unlike MPAndroidChart's PieChart, which can also be built from a
     * Context alone.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Extra space kept free around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    /** Angle in degrees where the first slice starts (0 = three o'clock, clockwise). */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /**
     * Stored and never called here, whereas MPAndroidChart calls onValueSelected and
     * onNothingSelected when a slice is tapped or highlighted.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Clears the highlighted values when given null; the chart highlights nothing itself. */
    public void highlightValues(Highlight[] highs) {
        // The argument is ignored, so a non-null array highlights nothing either; MPAndroidChart
        // would draw those values highlighted.
        invalidate();
    }

    /** Drawn at once: the chart is only redrawn. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the translucent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    /** Values are written as percent of the total instead of as given. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;

        IPieDataSet dataSet = data == null || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0);
        float sum = 0f;
        int slices = 0;
        if (dataSet != null) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float value = dataSet.getEntryForIndex(i).getY();
                if (value > 0f) {
                    sum += value;
                    slices++;
                }
            }
        }
        if (sum <= 0f) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(12f * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float left = getPaddingLeft() + offsetLeft * density;
        float top = getPaddingTop() + offsetTop * density;
        float right = getWidth() - getPaddingRight() - offsetRight * density;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom * density;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float radius = Math.min(right - left, bottom - top) / 2f - dataSet.getSelectionShift() * density;
        if (radius <= 0f) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The gap is sliceSpace wide at the rim and closes towards the centre.
        float gap = slices > 1 ? (float) Math.toDegrees(dataSet.getSliceSpace() * density / radius) : 0f;
        float angle = rotationAngle;
        slicePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float value = dataSet.getEntryForIndex(i).getY();
            if (value <= 0f) {
                continue;
            }
            float sweep = value / sum * 360f;
            if (sweep > gap) {
                slicePaint.setColor(dataSet.getColor(i));
                slicePaint.setAlpha(255);
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            }
            angle += sweep;
        }

        float innerRadius = 0f;
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                slicePaint.setColor(holeColor);
                slicePaint.setAlpha(100);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
            }
            slicePaint.setColor(holeColor);
            slicePaint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, slicePaint);
            innerRadius = radius * Math.max(holeRadius, transparentCircleRadius) / 100f;
        }

        drawTexts(canvas, dataSet, sum, cx, cy, innerRadius, radius, density);
    }

    /** Writes each slice's label and value halfway between the hole's ring and the rim. */
    private void drawTexts(Canvas canvas, IPieDataSet dataSet, float sum, float cx, float cy,
                           float innerRadius, float radius, float density) {
        boolean drawValues = dataSet.isDrawValuesEnabled();
        if (!drawEntryLabels && !drawValues) {
            return;
        }
        float textRadius = innerRadius > 0f ? (innerRadius + radius) / 2f : radius * 0.6f;
        float angle = rotationAngle;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            PieEntry entry = dataSet.getEntryForIndex(i);
            float value = entry.getY();
            if (value <= 0f) {
                continue;
            }
            float sweep = value / sum * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            angle += sweep;

            boolean label = drawEntryLabels && entry.getLabel() != null;
            if (label) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTypeface(entryLabelTypeface);
                textPaint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(entry.getLabel(), x, y, textPaint);
            }
            if (drawValues) {
                float shown = usePercentValues ? value / sum * 100f : value;
                IValueFormatter formatter = data.getValueFormatter();
                String text = formatter != null ? formatter.getFormattedValue(shown) : String.valueOf(shown);
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTypeface(data.getValueTypeface());
                textPaint.setTextSize(data.getValueTextSize() * density);
                // Below the label when both are written.
                canvas.drawText(text, x, label ? y + textPaint.getTextSize() : y, textPaint);
            }
        }
    }
}
