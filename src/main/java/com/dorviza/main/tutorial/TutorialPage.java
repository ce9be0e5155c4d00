package com.dorviza.main.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.R;
import com.dorviza.main.menu.MenuActivity;

/**
 * One tutorial page: an image, a title and a text, and on the last page of a first run the button
 * that goes on to the menu.
 */

public class TutorialPage extends Fragment {

    /**
     * All ints are resource ids; the image's is kept under the argument key "layout". A null
     * isFirstTime would throw when unboxed by putBoolean.
     */
    public static Fragment newInstance(int imageRes, int fragTitle, int message, Boolean isFirstTime) {
        Bundle args = new Bundle();
        //Assign fragment title and description
        args.putInt("layout", imageRes);
        args.putInt("fragTitle", fragTitle);
        args.putInt("message", message);
        args.putBoolean("isFirstTime", isFirstTime);
        TutorialPage tutorialPage = new TutorialPage();
        tutorialPage.setArguments(args);

        return tutorialPage;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Get elements from xml
        View rootView = inflater.inflate(R.layout.tuto_page, container, false);

        // Without arguments the page shows image resource 0 and empty texts, and the continue
        // button stays hidden.
        int imageRes = 0;
        String fragTitle = "";
        String message = "";
        Boolean isFirstTime = false;

        if (getArguments() != null) {
            //Define the variables as whaterver is extracted from the arguments
            imageRes = getArguments().getInt("layout");
            // The stored ids must be valid string resources. A missing key reads as 0, which
            // getString cannot resolve.
            fragTitle = getContext().getString(getArguments().getInt("fragTitle"));
            message = getContext().getString(getArguments().getInt("message"));
            isFirstTime = getArguments().getBoolean("isFirstTime");
        }


        //Points the key info that will be assigned for each fragment to the appropriate elements in the xml
        ImageView image = (ImageView) rootView.findViewById(R.id.image_page);
        image.setImageResource(imageRes);
        TextView title = (TextView) rootView.findViewById(R.id.title_page);
        title.setText(fragTitle);
        TextView content = (TextView) rootView.findViewById(R.id.content_page);
        content.setText(message);
        final Button button = (Button) rootView.findViewById(R.id.continueButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Sets is first time to false so it never shows again
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean(TutorialsActivity.isFirstTime, false);
                ed.apply();

                // The menu is started from the fragment's context, and the tutorial activity is
                // finished, so Back on the menu does not show it again.
                Intent intent = new Intent(getContext(), MenuActivity.class);
                getContext().startActivity(intent);
                getActivity().finish();
            }
        });

        // The last page is recognised by comparing its displayed title text. Any page whose title
        // resolves to the same text would also show the button.
        if (fragTitle.equals(getContext().getString(R.string.medical_report)) && isFirstTime) {
            //shows button onlyif it is opened for the first time
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        // Return the inflated layout
        return rootView;
    }
}
