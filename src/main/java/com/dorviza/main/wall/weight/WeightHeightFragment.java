/*
 * Shows a screen for adding or editing a single weight or height entry on the wall, using three
 * number pickers, and saves it through the DaoSession. onCreate reads the starting tab and any
 * entry being edited from the arguments. onCreateView then loads the user and fills in the
 * starting values: the edited entry's value, or the most recent weight and height. Pressing a tab
 * sets the mode and unit and sets up the pickers. Each picker change goes through updateValue,
 * which keeps weightFromUser in kilograms and heightFromUser in centimetres, and sendData inserts
 * or updates the rows before handing control back through the listener.
 */
package com.dorviza.main.wall.weight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Height;
import com.dorviza.main.datamodel.HeightDao;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.datamodel.WallEntryDao;
import com.dorviza.main.datamodel.Weight;
import com.dorviza.main.datamodel.WeightDao;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightHeightFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; used by the home button and after saving.
     */
    private OnFragmentInteractionListener mListener;
    private DaoSession daoSession;
    private EasyTracker easyTracker;

    private User user;
    private WallEntry wallEntry;

    /**
     * Loaded only when editing; sendData updates this row instead of inserting a new one.
     */
    private Weight weightEntry;
    private Height heightEntry;

    private Mode modeView;
    private ImageView tabWeight;
    private ImageView bodyImage;
    private ImageView tabHeight;
    private TextView tabWeightTitle;
    private TextView tabHeightTitle;

    private TextView comma;
    private EditText comment;

    private NumberPicker pickerFirst;
    private NumberPicker pickerSecond;
    private NumberPicker pickerThird;

    /**
     * Index of the chosen unit, 0 for kg/cm and 1 for lb/inches; updateValue compares it with the
     * unit picker to tell a unit switch from a value change.
     */
    private int currentUnit = 0;
    /**
     * Always held in kilograms; 50.5 is used only when no earlier weight exists.
     */
    private double weightFromUser = 50.5;
    /**
     * Always held in centimetres; 150 is used only when no earlier height exists.
     */
    private int heightFromUser = 150;

    private enum Mode {WEIGHT, HEIGHT}

    public static WeightHeightFragment newInstance() {

        return new WeightHeightFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view to analytics on every start, not only the first.
        easyTracker = EasyTracker.getInstance(getContext());
        easyTracker.set("&cd", "Wall/WeightHeight");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        modeView = Mode.WEIGHT;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // The Tab argument is an ordinal of Mode, so 0 selects WEIGHT and 1 selects HEIGHT;
            // any other value fails on the array index.
            modeView = Mode.values()[bundle.getInt("Tab", Mode.WEIGHT.ordinal())];
            // A non-null wallEntry puts the screen in edit mode for that entry.
            wallEntry = (WallEntry) bundle.getSerializable("wallEntry");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                mListener.onFragmentInteraction(0);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weight_height, container, false);

        // Requires the application object to be an AppDelegate.
        daoSession = ((AppDelegate) getActivity().getApplicationContext()).getSession();

        // Expects a single user row, whose weight and height units choose the starting unit
        // pickers.
        user = daoSession.getUserDao().queryBuilder().unique();

        comma = (TextView) view.findViewById(R.id.text_comma);
        comment = (EditText) view.findViewById(R.id.weight_height_comment_text);

        bodyImage = (ImageView) view.findViewById(R.id.body_weight_image);

        tabWeight = (ImageView) view.findViewById(R.id.tab_weight_image);
        tabWeightTitle = (TextView) view.findViewById(R.id.tab_weight_title);
        tabHeight = (ImageView) view.findViewById(R.id.tab_height_image);
        tabHeightTitle = (TextView) view.findViewById(R.id.tab_height_title);

        // When editing, the entry's type decides the mode, and any type other than "Weight" is
        // treated as height.
        if (wallEntry != null) {
            if (wallEntry.getType().equals("Weight")) {
                modeView = Mode.WEIGHT;
                weightEntry = daoSession.getWeightDao().queryBuilder().where(WeightDao.Properties.WallEntryId.eq(wallEntry.getId())).unique();
                weightFromUser = weightEntry.getWeight();
            } else {
                modeView = Mode.HEIGHT;
                heightEntry = daoSession.getHeightDao().queryBuilder().where(HeightDao.Properties.WallEntryId.eq(wallEntry.getId())).unique();
                heightFromUser = heightEntry.getHeight();
            }
            comment.setText(wallEntry.getComment());
        } else {
            // When adding, both values start from the newest weight and height entries, so
            // switching tabs shows the last recorded value of each.
            WallEntry lastWallEntry;
            List<WallEntry> wallEntries;
            wallEntries = daoSession.getWallEntryDao().queryBuilder()
                    .where(WallEntryDao.Properties.Type.eq("Weight"))
                    .orderDesc(WallEntryDao.Properties.Date).list();
            if (wallEntries != null && wallEntries.size() > 0) {
                // orderDesc on Date puts the newest entry at index 0.
                lastWallEntry = wallEntries.get(0);
                Weight lastWeightEntry =
                        daoSession.getWeightDao().queryBuilder().
                                where(WeightDao.Properties.WallEntryId.eq(lastWallEntry.getId())).unique();
                weightFromUser = lastWeightEntry.getWeight();
            }
            wallEntries = daoSession.getWallEntryDao().queryBuilder()
                    .where(WallEntryDao.Properties.Type.eq("Height"))
                    .orderDesc(WallEntryDao.Properties.Date).list();
            if (wallEntries != null && wallEntries.size() > 0) {
                lastWallEntry = wallEntries.get(0);
                Height lastHeightEntry =
                        daoSession.getHeightDao().queryBuilder().
                                where(HeightDao.Properties.WallEntryId.eq(lastWallEntry.getId())).unique();
                heightFromUser = lastHeightEntry.getHeight();
            }
            // Tab switching is wired up only for new entries, so an edited entry stays in its own
            // mode.
            tabWeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabWeightPressed();
                }
            });
            tabHeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabHeightPressed();
                }
            });
        }
        // Must run before the tab setup below, because the setup methods use the pickers bound
        // here.
        bindViews(view);
        if (modeView == Mode.WEIGHT) {
            tabWeightPressed();
        } else {
            tabHeightPressed();
        }
        return view;
    }

    private void bindViews(View view) {
        ImageView send = (ImageView) view.findViewById(R.id.icon_send_weight_height);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        pickerFirst = (NumberPicker) view.findViewById(R.id.picker_first);
        pickerFirst.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateValue(0);
            }
        });
        // Keeps each picker out of the parent's saved-state pass, so the values set from the data
        // here are not replaced by restored state.
        pickerFirst.setSaveFromParentEnabled(false);
        pickerFirst.setSaveEnabled(true);

        pickerSecond = (NumberPicker) view.findViewById(R.id.picker_second);
        pickerSecond.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateValue(1);
            }
        });
        pickerSecond.setSaveFromParentEnabled(false);
        pickerSecond.setSaveEnabled(true);

        pickerThird = (NumberPicker) view.findViewById(R.id.picker_third);
        pickerThird.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateValue(2);
            }
        });
        pickerThird.setSaveFromParentEnabled(false);
        pickerThird.setSaveEnabled(true);
    }

    /**
     * component is the index of the picker that changed. In weight mode the third picker holds the
     * unit, and in height mode the second does. A change of unit only redraws the value pickers
     * from the stored metric value. Any other change rebuilds the metric value from the pickers.
     */
    private void updateValue(int component) {
        if (modeView == Mode.WEIGHT) {
            int newUnit = pickerThird.getValue();
            if (component == 2 && newUnit != currentUnit) {
                currentUnit = newUnit;
                setupWeightValuePickers();
            } else {
                int displayedValueUnit = pickerFirst.getValue();
                int displayedValueDecimal = pickerSecond.getValue();
                // The second picker holds tenths, so 68 and 5 give 68.5.
                weightFromUser = displayedValueUnit + displayedValueDecimal / 10.0;
                if (newUnit == 1) {
                    // pounds per kilogram
                    weightFromUser = weightFromUser / 2.2046226;
                }
                // Rounded to two decimals, so a value typed in lb comes back as typed. For example,
                // 150.0 lb / 2.2046226 = 68.0388..., which is stored as 68.04 kg.
                weightFromUser = Math.round(weightFromUser * 100) / 100.0;
            }
        } else {
            int newUnit = pickerSecond.getValue();
            if (component == 1 && newUnit != currentUnit) {
                currentUnit = newUnit;
                setupHeightValuePickers();
            } else {
                heightFromUser = pickerFirst.getValue();
                // For example, 60 inches / 0.393701 = 152.40, which is stored as 152 cm.
                if (newUnit == 1) {
                    // inches per centimetre
                    heightFromUser = (int) Math.round(heightFromUser / 0.393701);
                }
            }
        }
    }

    /**
     * Logs an analytics event marked "edit" or "add" with the mode, then either updates the
     * existing rows or inserts new ones. It finishes by closing the keyboard and passing position
     * 0 to the listener.
     */
    private void sendData() {
        easyTracker.send(MapBuilder
                .createEvent("Wall", wallEntry!=null?"edit":"add", (modeView == Mode.WEIGHT) ? "Weight" : "Height", null)
                .build()
        );
        // Only an edited entry needs its comment set here, because new entries take the comment in
        // their constructor.
        if (wallEntry != null) {
            wallEntry.setComment(comment.getText().toString());
            daoSession.update(wallEntry);
        }
        if (modeView == Mode.WEIGHT) {
            if (wallEntry != null) {
                weightEntry.setWeight(weightFromUser);
                daoSession.update(weightEntry);
            } else {
                // This local variable hides the field, so the field stays null after an insert.
                WallEntry wallEntry = new WallEntry(null, comment.getText().toString(),
                        new Date(), "Weight");
                // Must be inserted before the weight row is built, so that getId returns the key
                // assigned on insert and links the two rows.
                daoSession.insert(wallEntry);
                Weight weight = new Weight(null, weightFromUser, wallEntry.getId());
                daoSession.insert(weight);
            }
        } else if (modeView == Mode.HEIGHT) {
            if (wallEntry != null) {
                heightEntry.setHeight(heightFromUser);
                daoSession.update(heightEntry);
            } else {
                WallEntry wallEntry = new WallEntry(null, comment.getText().toString(),
                        new Date(), "Height");
                daoSession.insert(wallEntry);
                // Links the height row to the wall entry inserted just before it.
                Height height = new Height(null, Integer.valueOf(heightFromUser), wallEntry.getId());
                daoSession.insert(height);
            }
        }
        Tools.hideSoftKeyboard(getActivity());
        mListener.onFragmentInteraction(0);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Tools.hideSoftKeyboard(getContext());
        mListener = null;
    }

    /**
     * Resets currentUnit to the user's preferred weight unit, so a unit picked earlier is not
     * carried over when switching tabs.
     */
    private void tabWeightPressed() {
        modeView = Mode.WEIGHT;
        currentUnit = user.getWeightUnit();
        changeAssets(tabWeight, tabHeight, tabWeightTitle, tabHeightTitle, R.drawable.body_weight);
        setupWeightPickers();
    }

    /**
     * Resets currentUnit to the user's preferred height unit before the pickers are rebuilt.
     */
    private void tabHeightPressed() {
        modeView = Mode.HEIGHT;
        currentUnit = user.getHeightUnit();
        changeAssets(tabHeight, tabWeight, tabHeightTitle, tabWeightTitle, R.drawable.body_height);
        setupHeightPickers();
    }

    /**
     * Both tabs use the same two tab drawables; only which view gets the primary or secondary
     * styling changes, and the body image is swapped.
     */
    private void changeAssets(ImageView primaryImage, ImageView secondaryImage,
                              TextView primaryText, TextView secondaryText,
                              Integer bodyImageResource) {
        primaryImage.setImageResource(R.drawable.icon_wall_tab_primary_weight);
        secondaryImage.setImageResource(R.drawable.icon_wall_tab_secondary_weight);
        primaryText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhiteText));
        secondaryText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWallRegionsButton));
        bodyImage.setImageResource(bodyImageResource);
    }

    private void setupWeightPickers() {
        // Clears the labels left over from the previous setup before the range is changed, so the
        // labels and the range never disagree in length.
        pickerThird.setDisplayedValues(null);
        pickerThird.setMinValue(0);
        pickerThird.setMaxValue(1);
        pickerThird.setDisplayedValues(new String[]{getString(R.string.kg), getString(R.string.lb)});
        pickerThird.setVisibility(View.VISIBLE);
        // The unit picker starts at the user's saved weight unit, which tabWeightPressed also
        // copied into currentUnit.
        pickerThird.setValue(user.getWeightUnit());
        comma.setVisibility(View.VISIBLE);
        setupWeightValuePickers();
    }

    /**
     * Splits the kilogram value, converted to pounds when the unit is 1, into whole units and
     * tenths. For example, 50.5 kg formats as "50.5" and gives 50 and 5.
     */
    private void setupWeightValuePickers() {
        double displayedValue = weightFromUser;
        if (currentUnit == 1) {
            // The lb display is rounded to one decimal, so 50.5 kg shows as 111.3 lb.
            displayedValue = Math.round(displayedValue * 2.2046226 * 10) / 10.0;
        }
        // Locale.US keeps the decimal separator a dot, which the split relies on.
        String[] values = String.format(Locale.US,"%.1f",displayedValue).split("\\.");
        int displayedValueUnit = Integer.parseInt(values[0]);
        int displayedValueDecimal = Integer.parseInt(values[1]);
        pickerFirst.setMinValue(0);
        // The range comes from the unit picker's current value: 0 to 250 for kg and 0 to 553 for
        // lb.
        pickerFirst.setMaxValue(pickerThird.getValue() == 0 ? 250 : 553);
        pickerFirst.setValue(displayedValueUnit);
        // Height mode leaves cm/inches labels on this picker, so they are cleared before it
        // becomes the 0 to 9 tenths picker.
        pickerSecond.setDisplayedValues(null);
        pickerSecond.setMinValue(0);
        pickerSecond.setMaxValue(9);
        pickerSecond.setValue(displayedValueDecimal);
    }

    /**
     * Height uses one value picker: the second picker becomes the unit choice, the third is hidden
     * and the comma is removed.
     */
    private void setupHeightPickers() {
        pickerSecond.setMinValue(0);
        pickerSecond.setMaxValue(1);
        pickerSecond.setDisplayedValues(new String[]{getString(R.string.cm), getString(R.string.inches)});
        pickerSecond.setValue(user.getHeightUnit());
        pickerThird.setDisplayedValues(null);
        pickerThird.setVisibility(View.INVISIBLE);
        comma.setVisibility(View.GONE);
        setupHeightValuePickers();
    }

    private void setupHeightValuePickers() {
        int displayedValue = heightFromUser;
        if (currentUnit == 1) {
            // For example, 150 cm * 0.393701 = 59.06, which is shown as 59 inches.
            displayedValue = (int) Math.round(heightFromUser * 0.393701);
        }
        pickerFirst.setMinValue(0);
        // The range comes from the unit picker: 0 to 254 for cm and 0 to 100 for inches.
        pickerFirst.setMaxValue(pickerSecond.getValue() == 0 ? 254 : 100);
        pickerFirst.setValue(displayedValue);
    }

    public interface OnFragmentInteractionListener {
        /**
         * Every call in this fragment passes position 0.
         */
        void onFragmentInteraction(Integer position);
    }

    /**
     * Uses the same ordinal scheme that onCreate reads from the "Tab" argument.
     */
    public int getModeViewOrdinal() {
        return modeView.ordinal();
    }

    /**
     * Null when a new entry is being added.
     */
    public WallEntry getWallEntry() {
        return wallEntry;
    }
}
