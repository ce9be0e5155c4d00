/*
 * Draws a line chart of stored weights, optionally starting from a given date. createGraph queries
 * Weight rows joined to their wall entries in date order. createDataPoints turns each row into a
 * point, in pounds when unit is 1, tracks the extremes and switches the empty-state views.
 * displayGraph styles the tooltip, line and y-axis bounds before showing the chart. attach then
 * applies the grid paint built by the last displayGraph run, so a non-empty load must come first
 * for it to draw with a paint.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Weight;
import com.dorviza.main.medicalreport.AddMedicalReportActivity;
import com.db.chart.model.ChartSet;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GraphView {
    private final LineChartView graph;
    private final Tooltip tooltip;
    private final TextView noData;
    private final TextView dateText;
    private int unit;
    private Context context;
    /**
     * Built in displayGraph and read by attach; it stays null until a non-empty list has been
     * drawn.
     */
    private Paint gridPaint;
    int weightListSize;


    public GraphView(Context context, int unit, LineChartView graph, Tooltip tooltip, TextView noData, TextView dateText) {
        this.context = context;
        this.unit = unit;
        this.graph = graph;
        this.tooltip = tooltip;
        this.noData = noData;
        this.dateText = dateText;
        weightListSize = 0;
    }

    /**
     * Loads the weights, limited to entries dated from dateLimit on when it is not null.
     *
     * @param dateLimit
     */

    public void createGraph(Date dateLimit) {
        List<Weight> weightList = null;
        DaoSession daoSession = ((AppDelegate) context.getApplicationContext()).getSession();

        // T is the weight table's alias in the raw query, and each row is joined to its wall entry
        // so results sort by entry date. With a limit, only entries whose DATE is at least
        // dateLimit's millisecond value are kept.
        if (dateLimit != null) {
            String rawCreate = "LEFT JOIN WALLENTRY ON WALLENTRY._ID = T.WALL_ENTRY_ID WHERE WALLENTRY.DATE >= '"+ dateLimit.getTime()+ "' ORDER BY WALLENTRY.DATE";
            weightList = daoSession.getWeightDao().queryRawCreate(rawCreate).list();
        } else {
            weightList = daoSession.getWeightDao().queryRawCreate("LEFT JOIN WALLENTRY ON WALLENTRY._ID = T.WALL_ENTRY_ID ORDER BY WALLENTRY.DATE").list();
        }
        // The size is stored even for an empty list, so callers see 0 after a range with no
        // entries.
        if (weightList != null) {
            createDataPoints(weightList);
            weightListSize = weightList.size();
        }
    }

    private void createDataPoints(List<Weight> weightList) {
        if (weightList.size() > 0) {
            if (noData != null) {
                noData.setVisibility(View.GONE);
                graph.setVisibility(View.VISIBLE);
            }
            LineSet dataSet = new LineSet();
            int i = 1;
            double minValue = 1000;
            double maxValue = 0;
            String label;
            int stepValue;

            // stepValue spaces the x labels. On the report screen 20 weights give ceil(20 / 8.0) =
            // 3, while the wall divides by the date_step_graph integer resource.
            if (context instanceof AddMedicalReportActivity) {
                stepValue = (int) Math.ceil(weightList.size() / 8.0);
            } else {
                stepValue = (int)Math.ceil(weightList.size() / (double)context.getResources().getInteger(R.integer.date_step_graph));
            }
            // step starts equal to stepValue so the first point always gets a label. With
            // stepValue 3, points 1, 4, 7 and so on are labelled and the rest get an empty label.
            int step = stepValue;
            Date date;

            for (Weight weight : weightList) {
                double value = weight.getWeight();
                // kg to lb, rounded to one decimal
                if (unit == 1) {
                    // For example 70 kg gives 154.323582; times 10 it rounds to 1543, and dividing
                    // gives 154.3.
                    value *= 2.2046226;
                    value = Math.round(value * 10);
                    value = value / 10;
                }

                date = weight.getWallEntry().getDate();

                label = Tools.formatDate(context, date, "MM/dd", "dd/MM");
                // only every stepValue-th point gets a date label
                if(step == stepValue) {
                    dataSet.addPoint(new Point(label, (float) value));
                    step = 1;
                }
                else{
                    dataSet.addPoint(new Point("", (float)value));
                    step++;
                }

                if (value > maxValue) {
                    maxValue = value;
                }
                if (value < minValue) {
                    minValue = value;
                }

                // i counts from 1, so only the last, newest point sets the date text. It uses that
                // point's formatted date even when the point itself showed no label.
                if (dateText != null && i == weightList.size()) {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(String.format(context.getResources().getString(R.string.modified_date), label));
                }
                i++;
            }
            displayGraph(dataSet,minValue,maxValue);
        } else {
            // The wall hides the previous range's curve and date (the report's chart has no noData).
            if (noData != null) {
                noData.setVisibility(View.VISIBLE);
                graph.setVisibility(View.INVISIBLE);
            }
            if (dateText != null) {
                dateText.setVisibility(View.GONE);
            }
        }
    }

    private void displayGraph(LineSet dataSet, double minValue, double maxValue) {
        if (tooltip != null) {
            tooltip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
            tooltip.setDimensions((int) com.db.chart.Tools.fromDpToPx(65), (int) com.db.chart.Tools.fromDpToPx(25));

            // Enter and exit animations are only configured on ICE_CREAM_SANDWICH and later; on
            // older versions the tooltip is attached without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tooltip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1)).setDuration(200);

                tooltip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0)).setDuration(200);

                // The tooltip is 65 by 25 dp, and its pivot sits at the bottom centre, so the
                // scale animations grow it from and shrink it to that point.
                tooltip.setPivotX(com.db.chart.Tools.fromDpToPx(65) / 2);
                tooltip.setPivotY(com.db.chart.Tools.fromDpToPx(25));
            }
            graph.setTooltips(tooltip);
        }

        dataSet.setColor(ContextCompat.getColor(context, R.color.colorPrimaryButton))
                .setDotsColor(ContextCompat.getColor(context, R.color.colorPrimaryButton))
                .setThickness(5f)
                .setSmooth(true);


        ArrayList<ChartSet> dataSetList = new ArrayList<ChartSet>();
        dataSetList.add(dataSet);

        // A new paint is built on every display and replaces the one attach will use.
        gridPaint = new Paint();
        gridPaint.setColor(ContextCompat.getColor(context, R.color.colorGraphGrid));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(com.db.chart.Tools.fromDpToPx(.75f));


        // Bounds are rounded out to multiples of 5 plus one extra step of 5, matching setStep(5).
        // A range of 62.3 to 78.9 truncates to 62 and 78, giving 55 and 80.
        int min = (int)minValue;
        int max = (int)maxValue;
        min = min - min%5 - 5;
        max = max - max%5 + 5;


        graph.setAxisBorderValues(min, max)
                .setStep(5)
                .setXLabels(AxisController.LabelPosition.OUTSIDE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setXAxis(false)
                .setYAxis(false)
                .setBorderSpacing(com.db.chart.Tools.fromDpToPx(30))
                .setLabelsColor(ContextCompat.getColor(context, R.color.colorGrayText))
                .addData(dataSetList);

        graph.show();
    }

    /**
     * Meant to follow a createGraph that drew at least one weight, since only displayGraph assigns
     * gridPaint; before that it is still null here.
     */
    public void attach() {
        graph.setGrid(ChartView.GridType.FULL, 5, 3, gridPaint);
    }

    public int getWeightListSize() {return this.weightListSize;}

}
