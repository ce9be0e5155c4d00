/*
 * Builds a body diagram that labels the selected regions and hides the arrows of the others. It
 * then renders the layout into a bitmap, writes it as a PNG file to app-private storage, removes
 * itself and notifies a listener. newInstance packs the display and file name into arguments, and
 * onCreate reads them back. onCreateView inflates a build-dependent layout, collects the arrow
 * views and registers a pre-draw listener. That first pre-draw pass adds the labels and registers
 * a second listener, and the second listener captures and saves the image on the following pass.
 */
package com.dorviza.main.wall.regions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.misc.ConvertDpPX;
import com.dorviza.main.common.regions.AffectedRegion;
import com.dorviza.main.common.regions.DisplayAffectedRegions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that draws the selected body regions and saves the result as a PNG file.
 *
 */

public class ScreenAffectedRegionsFragment extends Fragment {

    /**
     * The region loop indexes this list with the same i it uses for display.getAffectedRegions(),
     * so the order of adds in onCreateView must match the order of the regions.
     */
    private List<ImageView> imageArrowRegionList = new ArrayList<>();
    private DisplayAffectedRegions display;
    /**
     * Set through setOnViewDidAppear, called at most once after the save attempt, then cleared.
     */
    private OnViewDidAppearListener listener;
    private FrameLayout parentlayout;
    /**
     * Name of the PNG file in app-private storage, read from the "PartName" argument.
     */
    String filename;

    /**
     * The keys "Display" and "PartName" must match those read in onCreate, and display has to be
     * Serializable to go into the Bundle.
     */
    public static ScreenAffectedRegionsFragment newInstance(DisplayAffectedRegions display, String filename) {
        Bundle args = new Bundle();
        args.putSerializable("Display", display);
        args.putString("PartName", filename);
        ScreenAffectedRegionsFragment fragment = new ScreenAffectedRegionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // onCreateView dereferences display without a check, so the fragment has to be built
            // through newInstance with a display.
            display = (DisplayAffectedRegions) args.getSerializable("Display");
            filename = args.getString("PartName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The IBD app inflates the first layout, the other apps the second.
        if(BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            view = inflater.inflate(R.layout.fragment_affected_regions_screen, container, false);
            parentlayout = (FrameLayout) view.findViewById(R.id.parent_screen_layout);

            // Index 0 is the mouth arrow, so region 0 of the display must be the mouth, and so on
            // down this list.
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_mouth));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_stomach));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_duodenum));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_small_intestine));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_caecum));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_appendix));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_esophagus));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_large_intestine));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_jejunum));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_ileum));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_rectum));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_anus));

        }
        else {
            view = inflater.inflate(R.layout.fragment_affected_regions_screen_rd, container, false);
            parentlayout = (FrameLayout) view.findViewById(R.id.parent_screen_layout);

            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_jaw));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_neck));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_back));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_shoulder_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_shoulder_left));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_elbow_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_elbow_left));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_wrist_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_wrist_left));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_finger_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_finger_left));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_hip_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_hip_left));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_knee_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_knee_left));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_ankle_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_ankle_left));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_toes_right));
            imageArrowRegionList.add((ImageView) view.findViewById(R.id.arrow_toes_left));
        }


        // affectedList holds positions in affectedRegionList. For selected [0, 3], regions 0 and 3
        // get labels and every other arrow is hidden.
        List<AffectedRegion> affectedRegionList = display.getAffectedRegions();
        List<Integer> affectedList = display.getSelectedRegionsIds();

        // Kept because inside the anonymous listener below, this refers to the listener, and the
        // fragment must be passed to the remove transaction.
        final ScreenAffectedRegionsFragment fragment = this;

        // Layout sizes are known only after measuring, so the label work waits for the first
        // pre-draw of the parent layout.
        parentlayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        FrameLayout.LayoutParams lp = null;
                        // Pins the parent to the pixel size it was just laid out with, before new
                        // labels are added to it.
                        lp = new FrameLayout.LayoutParams(parentlayout.getWidth(), parentlayout.getHeight());
                        parentlayout.setLayoutParams(lp);

                        try {

                            for(int i=0; i< affectedRegionList.size(); i++ ) {
                                AffectedRegion region = affectedRegionList.get(i);


                                    // A selected region gets a copy of its button label placed
                                    // over the diagram; an unselected one only loses its arrow.
                                    if(affectedList.contains(i)==true)
                                    {
                                        // The new label reuses this label's layout params and
                                        // text, so it appears where the region's button label is
                                        // positioned.
                                        TextView textView = region.getButton().label;

                                        TextView head_label = new TextView(getContext());
                                        head_label.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryButton));
                                        head_label.setLayoutParams(textView.getLayoutParams());
                                        head_label.setTypeface(null, Typeface.BOLD);

                                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) head_label.getLayoutParams();


                                        // Labels starting in the left half are aligned to their
                                        // end. With a width of 1000 px, a left margin of 300 is
                                        // below 500, so the text is pushed right.
                                        if(mlp.leftMargin < parentlayout.getMeasuredWidth()/2)
                                        {
                                            head_label.setGravity(Gravity.END);

                                        }

                                        float frame_height_dp = ConvertDpPX.convertPixelsToDp(parentlayout.getMeasuredHeight(), getContext());
                                        // Scales text with frame height, 13 sp at 451 dp. A frame
                                        // 902 dp tall gives (13 × 902) / 451 = 26 sp.
                                        head_label.setTextSize((13 * frame_height_dp) / 451);

                                        head_label.setText(textView.getText());

                                        parentlayout.addView(head_label);
                                    }

                                    else{


                                    // GONE removes the arrow from layout as well as from view, so
                                    // it is absent from the saved image.
                                    imageArrowRegionList.get(i).setVisibility(View.GONE);
                                    }


                            }


                            // The labels just added are drawn only on a later pass, so the capture
                            // waits for the next pre-draw instead of drawing now.
                            parentlayout.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            try {

                                                parentlayout.setDrawingCacheEnabled(true);
                                                // ARGB_8888 keeps an alpha channel, so transparent
                                                // parts of the layout stay transparent in the PNG.
                                                final Bitmap bitmap = Bitmap.createBitmap(parentlayout.getMeasuredWidth(),
                                                        parentlayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                                Canvas canvas = new Canvas(bitmap);
                                                // Draws the whole view tree straight into the
                                                // bitmap's canvas, independent of the drawing cache
                                                // toggled around it.
                                                parentlayout.draw(canvas);
                                                parentlayout.setDrawingCacheEnabled(false);

                                                try{

                                                    // MODE_PRIVATE replaces any earlier file of the same
                                                    // name.
                                                    FileOutputStream fos = getContext().openFileOutput(filename, getContext().MODE_PRIVATE);
                                                    // PNG is lossless, so the quality value of 100 has
                                                    // no effect on the output.
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                                    bitmap.recycle();
                                                    fos.close();

                                                    FragmentManager fragManager ;
                                                    fragManager = getActivity().getSupportFragmentManager();
                                                    FragmentTransaction fragTransaction = fragManager.beginTransaction();

                                                    // The fragment removes itself only after a
                                                    // successful write; an IOException skips this step.
                                                    fragTransaction.remove(fragment).commit();
                                                }
                                                catch (IOException ioe) {

                                                    // A write failure is only printed. The finally block
                                                    // below still notifies the listener.
                                                    ioe.printStackTrace();

                                                }

                                            } finally {
                                                // Removing itself makes the capture run once, not on
                                                // every later frame.
                                                parentlayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                                if (listener != null) {
                                                    listener.viewDidAppear();
                                                    listener = null;
                                                }
                                            }
                                            // Returning true lets the current frame draw as usual.
                                            return true;
                                        }
                                    }
                            );

                        } finally {
                            // Removing the first listener even if the loop throws keeps the labels
                            // from being added again on later frames.
                            parentlayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                }
        );

        return view;
    }

    /**
     * Must be set before the capture pass runs, or no callback is made.
     */
    public void setOnViewDidAppear(OnViewDidAppearListener listener) {
        this.listener = listener;
    }

    interface OnViewDidAppearListener {
        void viewDidAppear();
    }
}
