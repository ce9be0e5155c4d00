/*
 * Wall cell for the weight chart. The constructor finds the views, reads the user's weight unit
 * once and builds a GraphView over them. It also wires four range buttons that reload the chart
 * from one month, six months or one year back, or with no limit. bind sets the unit labels and
 * draws the full range, and attach forwards to the GraphView, whose grid paint exists only after a
 * non-empty draw.
 */
package com.dorviza.main.wall.wallcells.wallcellsholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.User;
import com.db.chart.view.LineChartView;
import com.db.chart.view.Tooltip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GraphViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleTextView;
    private final LineChartView graph;
    private final Tooltip tooltip;
    private final TextView noData;
    private final TextView dateText;
    private final Context context;
    /**
     * Read once in the constructor and handed to GraphView, so a unit change only shows in a newly
     * created holder.
     */
    private int unit;
    private GraphView graphView;
    private ArrayList<Button> buttonsWeightList;

    public GraphViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        titleTextView = (TextView) itemView.findViewById(R.id.weight_title);
        dateText = (TextView) itemView.findViewById(R.id.add_weight_date);
        graph = (LineChartView) itemView.findViewById(R.id.chart_weight);
        noData = (TextView) itemView.findViewById(R.id.nodata_textview);

        tooltip = new Tooltip(context, R.layout.fragment_wall_cell_graph_tooltip, R.id.value);

        DaoSession daoSession = ((AppDelegate) context.getApplicationContext()).getSession();

        // The query assumes exactly one User row holds the unit settings.
        User user = daoSession.getUserDao().queryBuilder().unique();
        unit = user.getWeightUnit();

        graphView = new GraphView(context, unit,graph, tooltip, noData, dateText);

        buttonsWeightList = new ArrayList<>();

        Button oneMonthButton = (Button) itemView.findViewById(R.id.one_month_graph_button);
        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateRangeGraph(Calendar.MONTH,-1);
            }
        });
        buttonsWeightList.add(oneMonthButton);
        Button sixMonthButton = (Button) itemView.findViewById(R.id.six_month_graph_button);
        sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateRangeGraph(Calendar.MONTH,-6);
            }
        });
        buttonsWeightList.add(sixMonthButton);

        Button yearButton = (Button) itemView.findViewById(R.id.year_graph_button);
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateRangeGraph(Calendar.YEAR,-1);
            }
        });
        buttonsWeightList.add(yearButton);

        Button allButton = (Button) itemView.findViewById(R.id.all_graph_button);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphView.createGraph(null);
            }
        });
        // All starts selected, matching the unlimited range that bind draws.
        allButton.setSelected(true);
        buttonsWeightList.add(allButton);

        // On any touch the touched button is selected and every other button in the list is
        // deselected, matched by view id. Returning false leaves the event unconsumed, so the
        // click listener above still reloads the chart.
        for (Button button : buttonsWeightList) {
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setSelected(true);
                    for (Button button : buttonsWeightList) {
                        if (button.getId() != v.getId()) {
                            button.setSelected(false);
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void bind() {
        String unitString;

        if (unit == 0) {
            unitString = context.getString(R.string.kg);
        } else {
            unitString = context.getString(R.string.lb);
        }

        titleTextView.setText(String.format(context.getResources().getString(R.string.weight_in), unitString));
        // The unit label lives inside the tooltip layout, so it is set here alongside the title.
        TextView unitTextView = (TextView) tooltip.findViewById(R.id.unit);
        unitTextView.setText(unitString);

        graphView.createGraph(null);
    }

    /**
     * amount is added to the dateType field. For example, (Calendar.YEAR, -1) starts one year
     * back.
     */
    private void setDateRangeGraph(int dateType, int amount) {
        // The start keeps the current time of day, so one month back from a moment on 15 March is
        // the same clock time on 15 February.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.add(dateType, amount);
        Date startDate = timeCalendar.getTime();
        graphView.createGraph(startDate);
    }

    /**
     * Delegates to GraphView.attach, which adds the grid to the chart.
     */
    public void attach() {
        graphView.attach();
    }

}
