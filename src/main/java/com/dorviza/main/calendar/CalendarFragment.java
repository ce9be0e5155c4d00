package com.dorviza.main.calendar;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

/**
 * The Caldroid month grid whose pages are CalendarAdapter grids, so each day shows the intake
 * bullet of its TreatmentTaken rows.
 */
public class CalendarFragment extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CalendarAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }
}
