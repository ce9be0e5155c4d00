/*
 * Backs an expandable list of Test objects in which each group row shows a test's label, an on/off
 * switch and, for two test names, an info icon, and each group has exactly one child row holding
 * that test's details. Flipping a switch expands or collapses its group and sets the Test's active
 * flag and date. The child row's date picker and dialogs write the chosen date, result text or
 * quantiferon answer straight into the Test and onto the button label. The adapter keeps the
 * caller's list reference, so these edits show in that same list.
 */
package com.dorviza.main.wall.tests;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TestsListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final TestsFragment fragment;
    /**
     * Always replaced by the constructor's list, so this empty list is never read.
     */
    private List<Test> testList = new ArrayList<>();
    /**
     * Scratch reference shared by binding code and callbacks; each one reloads it from testList by
     * position first, because by the time a callback runs it may point at another row's Test.
     */
    private Test testObject;
    /**
     * Both margins come from integer resources and are passed to setPadding, which takes them as
     * pixels, around the result dialog's text field.
     */
    private int MARGIN_HORIZONTAL;
    private int MARGIN_VERTICAL;

    public TestsListAdapter(TestsFragment frag, List<Test> headers) {
        this.mContext = frag.getContext();
        this.testList = headers;
        this.fragment = frag;

        this.MARGIN_HORIZONTAL = this.fragment.getContext().getResources().getInteger(R.integer.alert_message_textField_margin_horizontal);
        this.MARGIN_VERTICAL = this.fragment.getContext().getResources().getInteger(R.integer.alert_message_textField_margin_vertical);
    }

    @Override
    public int getGroupCount() {
        return this.testList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child: the detail row for the same Test.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.testList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; the child row edits the same Test as its group.
        return this.testList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, childPosition is always 0 here.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        this.testObject = this.testList.get(groupPosition);

        GroupViewHolder groupViewHolder;

        if(convertView == null) {
            LayoutInflater inflateInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflateInflater.inflate(R.layout.fragment_tests_listrow_group, parent, false);
            groupViewHolder = new GroupViewHolder();
            convertView.setTag(groupViewHolder);

            groupViewHolder.textNameTextView = (TextView) convertView.findViewById(R.id.group_text);
            groupViewHolder.testSwitch = (Switch) convertView.findViewById(R.id.switch_test);
            groupViewHolder.information = (ImageView) convertView.findViewById(R.id.information_icon);
        }

        else{
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The listener is attached before setChecked, so a recycled switch never fires the
        // previous row's listener. It also means setChecked below can call handleChildView for
        // this position.
        groupViewHolder.testSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The parent handed to getGroupView is taken to be the ExpandableListView, which
                // handleChildView needs to expand or collapse the group.
                ExpandableListView mExpandableListView = (ExpandableListView) parent;
                handleChildView(isChecked, groupPosition, mExpandableListView);
            }
        });

        // setChecked only notifies when the state changes. For example, an active test bound onto
        // a recycled unchecked switch fires the listener, which expands this group and keeps the
        // test's existing date.
        groupViewHolder.testSwitch.setChecked(this.testObject.isActive());
        // The test name is used as a string resource name: Tools.getStringIdentifier turns it into
        // an id that getString resolves to the shown label.
        groupViewHolder.textNameTextView.setText(this.mContext.getString(Tools.getStringIdentifier(this.mContext, this.testObject.getTestName())));
        setInformationAlertDialog(groupViewHolder.information, this.testObject.getTestName());

        return convertView;
    }

    /**
     * On check, this expands the group, marks the test active and sets today's date only if none
     * is stored. On uncheck, it collapses the group, marks the test inactive and clears the date.
     * So re-enabling a test restarts its date at today.
     */
    private void handleChildView(boolean isChecked, int index, ExpandableListView parent) {

        this.testObject = this.testList.get(index);

        if(isChecked){
            parent.expandGroup(index);

            this.testObject.setActive(true);

            if(this.testObject.getTestDate() == null) {
                this.testObject.setTestDate(new Date());
            }
        }
        else{
            parent.collapseGroup(index);

            this.testObject.setActive(false);
            //If the user change data and there is a test date, delete it on cancelled
            this.testObject.setTestDate(null);
        }
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        this.testObject = this.testList.get(groupPosition);

        final ChildViewHolder childViewHolder;

        if (convertView == null) {
            LayoutInflater inflateInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            childViewHolder = new ChildViewHolder();
            convertView = inflateInflater.inflate(R.layout.fragment_tests_listrow_details, parent, false);
            convertView.setTag(childViewHolder);

            childViewHolder.datePicker = (Button) convertView.findViewById(R.id.date_picker_test_tuberculosis);
            childViewHolder.quantiferonButton = (Button) convertView.findViewById(R.id.quantiferon_test_button);
            childViewHolder.resultButton = (Button) convertView.findViewById(R.id.result_test_button);
            childViewHolder.quantiferonLayout = (LinearLayout) convertView.findViewById(R.id.linear_quantiferon);
            childViewHolder.resultLayout = (LinearLayout) convertView.findViewById(R.id.linear_result);

            // One Calendar per inflated child view, reused when the view is recycled; it is reset
            // from the bound test's date on every bind.
            childViewHolder.myCalendar = Calendar.getInstance();
        }

        else {
            childViewHolder = (ChildViewHolder)convertView.getTag();
        }

        //Default to today when no test date is set
        if(this.testObject.getTestDate() == null) {
            this.testObject.setTestDate(new Date());
        }

        // Syncs the holder's calendar with the stored date, so the picker opens on that date and
        // not on one left by a previous row.
        childViewHolder.myCalendar.setTime(this.testObject.getTestDate());

        final ChildViewHolder holder = childViewHolder;

        // The picked year, month and day overwrite those calendar fields and keep its time of day.
        // monthOfYear is zero-based like Calendar.MONTH, so picking 5 March gives 2 and passes
        // straight through.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                holder.myCalendar.set(Calendar.YEAR, year);
                holder.myCalendar.set(Calendar.MONTH, monthOfYear);
                holder.myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDate(groupPosition, holder.datePicker, holder.myCalendar);
            }
        };

        childViewHolder.datePicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is built on each click, starting from the calendar's current date.
                new DatePickerDialog(mContext, date, holder.myCalendar
                        .get(Calendar.YEAR), holder.myCalendar.get(Calendar.MONTH),
                        holder.myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Only the first test shows the quantiferon and result fields
        if(groupPosition == 0){
            childViewHolder.resultLayout.setVisibility(View.VISIBLE);
            childViewHolder.quantiferonLayout.setVisibility(View.VISIBLE);

            //The result button
            String result = this.mContext.getResources().getString(R.string.enter_a_result);
            // A test with no result yet shows the "enter a result" prompt as its button label.
            if(this.testObject.getTestResult() != null){
                result = this.testObject.getTestResult();
            }

            childViewHolder.resultButton.setText(result);
            childViewHolder.resultButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                  AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getContext());

                  final EditText input = new EditText(fragment.getContext());
                  LinearLayout linearLayout = new LinearLayout(fragment.getContext());
                  linearLayout.setOrientation(LinearLayout.VERTICAL);
                  // The field is wrapped in a padded layout so it is inset from the dialog edges
                  // by the resource margins.
                  linearLayout.setPadding(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
                  linearLayout.addView(input);

                  alert.setTitle(R.string.enter_a_result);
                  alert.setView(linearLayout);

                  alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Blank or whitespace-only input leaves both the stored result and the
                        // label unchanged. Otherwise the trimmed text is used, so "  12 mm " is
                        // stored as "12 mm".
                        if(!input.getText().toString().trim().equals(""))
                        {
                            // The test is reloaded by position because testObject may have been
                            // reassigned by another row's binding while the dialog was open.
                            testObject = testList.get(groupPosition);
                            String resultString = input.getText().toString().trim();
                            testObject.setTestResult(resultString);
                            holder.resultButton.setText(resultString);
                        }
                      // The keyboard is hidden whether or not a result was saved.
                      Tools.hideSoftKeyboard(mContext);
                    }
                  });

                  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      dialog.cancel();
                      Tools.hideSoftKeyboard(mContext);
                    }
                  });

                  alert.show();
                }
            });

            //The quantiferon button
            String resultQF = this.mContext.getResources().getString(R.string.none);
            // Falls back to the "none" label while no answer has been stored.
            if(this.testObject.getTestQuantiferon() != null){
                resultQF = this.testObject.getTestQuantiferon();
            }
            childViewHolder.quantiferonButton.setText(resultQF);
            childViewHolder.quantiferonButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getContext());
                    alert.setTitle(R.string.select_answer);

                    alert.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            testObject = testList.get(groupPosition);
                            // The stored value is the localized "positive" text itself, so it
                            // matches the label shown on the button.
                            testObject.setTestQuantiferon(mContext.getResources().getString(R.string.positive));
                            holder.quantiferonButton.setText(mContext.getResources().getString(R.string.positive));
                            Tools.hideSoftKeyboard(mContext);
                        }
                    });

                    alert.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            testObject = testList.get(groupPosition);
                            testObject.setTestQuantiferon(mContext.getResources().getString(R.string.negative));
                            holder.quantiferonButton.setText(mContext.getResources().getString(R.string.negative));
                            dialog.cancel();
                            Tools.hideSoftKeyboard(mContext);
                        }
                    });

                    // Hides the keyboard however the dialog closes, including back or a tap
                    // outside, which neither button handler covers.
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Tools.hideSoftKeyboard(mContext);
                        }
                    });

                    alert.show();
                }
            });
        }
        else{
            // Recycled child views may come from group 0 with these layouts visible, so every
            // other group must hide them explicitly.
            childViewHolder.resultLayout.setVisibility(View.GONE);
            childViewHolder.quantiferonLayout.setVisibility(View.GONE);
        }

        // The date label is set last, from a date that the default above guarantees is non-null.
        childViewHolder.datePicker.setText(Tools.formatDate(mContext, this.testObject.getTestDate()));

        return convertView;
    }

    /**
     * Updates the button label and the Test's date from the same calendar, so the two always match
     * after a pick.
     */
    private void updateDate(int groupPosition, Button datePicker, Calendar myCalendar) {
        datePicker.setText(Tools.formatDate(mContext, myCalendar.getTime()));

        this.testObject = testList.get(groupPosition);
        this.testObject.setTestDate(myCalendar.getTime());
    }

    /**
     * Only "other_diagnostic" and "pap" get a visible icon, which opens an alert with that test's
     * title and information text. Every other name hides the icon, so a listener left on a
     * recycled icon cannot be clicked. testName must be non-null because equals is called on it.
     */
    private void setInformationAlertDialog(ImageView infoIcon, final String testName) {

        if(testName.equals("other_diagnostic") || testName.equals("pap")){
            infoIcon.setVisibility(View.VISIBLE);

            infoIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(testName.equals("pap")) {
                        Tools.simpleAlertBox(mContext, R.string.pap, R.string.pap_information);
                    }
                    else {
                        Tools.simpleAlertBox(mContext, R.string.other_diagnostic, R.string.other_diagnostic_information);
                    }
                }
            });
        }
        else {
            infoIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a group row's views in the row's tag, so findViewById runs only when the row is first
     * inflated.
     */
    private class GroupViewHolder {
        TextView textNameTextView;
        Switch testSwitch;
        ImageView information;
    }

    /**
     * Caches a child row's views together with the Calendar that backs its date picker; it is
     * stored in the row's tag.
     */
    public class ChildViewHolder {
        Button datePicker;
        Button quantiferonButton;
        Button resultButton;
        Calendar myCalendar;
        LinearLayout quantiferonLayout;
        LinearLayout resultLayout;
    }
}
