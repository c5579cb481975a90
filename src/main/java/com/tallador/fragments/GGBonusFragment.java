/*
 * Shows a bonus screen whose three child fragments (service, shop and package) sit in a
 * ViewFlipper and are switched by a segmented RadioGroup. A SparseIntArray maps each radio button
 * id to its flipper position, and onCheckedChanged uses the old and new positions to pick a slide
 * direction. theme styles the screen one way under LoginedActivity and another way otherwise,
 * including which of the help, account and back views show. onSubFragment pushes another fragment
 * onto the host activity's container, hiding the current one and recording the change on the back
 * stack.
 */
package com.tallador.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;
import com.tallador.data.utils._Constants;
import com.tallador.listeners.OnSubFragmentListener;

public class GGBonusFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, OnSubFragmentListener {

    /**
     * Null until onCreateView assigns it, so onCheckedChanged ignores any checks made before then.
     */
    private ViewFlipper segmentFlipper = null;
    /**
     * Maps a radio button's view id to its child index. The nth button shows the nth flipper
     * child, so the layout must keep buttons and pages in the same order.
     */
    private SparseIntArray segIdSparse;

    public static GGBonusFragment create() {
        GGBonusFragment frag = new GGBonusFragment();
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gg_bonus, container, false);

        //Load  fragment
        Fragment fragment = GGServiceFragment.create();
        // The fragment is added only when its container is empty, so a child fragment already
        // restored by the child fragment manager is not added twice.
        if (getChildFragmentManager().findFragmentById(R.id.serviceFrag) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.serviceFrag, fragment).commit();
        }

        fragment = GGShopFragment.create();
        if (getChildFragmentManager().findFragmentById(R.id.shopFrag) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.shopFrag, fragment).commit();
        }

        fragment = GGPackageFragment.create();
        if (getChildFragmentManager().findFragmentById(R.id.packageFrag) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.packageFrag, fragment).commit();
        }

        segmentFlipper = (ViewFlipper) v.findViewById(R.id.segmentFlipper);
        RadioGroup segRg = (RadioGroup) v.findViewById(R.id.ggSegmentGroup);
        // Clearing before the listener is attached stops the clear itself from reaching
        // onCheckedChanged.
        segRg.clearCheck();
        segRg.setOnCheckedChangeListener(this);

        segIdSparse = new SparseIntArray();
        for (int i = 0; i < segRg.getChildCount(); i++) {
            View segment = segRg.getChildAt(i);
            // The id is mapped before check() below, because that check fires onCheckedChanged at
            // once and looks the id up; SparseIntArray.get returns 0 for an unmapped id.
            segIdSparse.append(segment.getId(), i);

            if (i == 0) {
                // Checking the first button fires onCheckedChanged with oldSelected still -1, so
                // child 0 appears without animation and oldSelected becomes 0.
                segRg.check(segment.getId());
            }
        }

        ImageButton goToHelp = (ImageButton) v.findViewById(R.id.go_to_ggHelp);
        goToHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _Constants.playBtnSound();
                Fragment frag = GGHelpFragment.create();
                onSubFragment(frag);
            }
        });


        ImageButton back = (ImageButton) v.findViewById(R.id.backToMenu);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
            }
        });

        theme(v);
        return v;
    }


    /**
     * -1 means no segment has been shown yet, which skips the slide animations for the first
     * selection.
     */
    private int oldSelected = -1;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (segmentFlipper != null) {
            int currentId = segIdSparse.get(checkedId);
            // Re-selecting the current segment plays no sound and does not flip.
            if (oldSelected != currentId) {
                _Constants.playBtnSound();

                if (oldSelected != -1) {
                    // Moving from index 2 to 0 slides the new page in from the left and the old
                    // one out to the right; moving from 0 to 1 does the reverse.
                    if (oldSelected > currentId) {
                        segmentFlipper.setInAnimation(getActivity(), R.anim.enter_from_left);
                        segmentFlipper.setOutAnimation(getActivity(), R.anim.exit_to_right);
                    } else {
                        segmentFlipper.setInAnimation(getActivity(), R.anim.enter_from_right);
                        segmentFlipper.setOutAnimation(getActivity(), R.anim.exit_to_left);
                    }
                }
                segmentFlipper.setDisplayedChild(currentId);
                oldSelected = currentId;
            }
        }
    }


    private void theme(View root) {
        RadioButton ggService = (RadioButton) root.findViewById(R.id.ggServiceSeg);
        RadioButton ggShop = (RadioButton) root.findViewById(R.id.ggShopSeg);
        RadioButton ggPackage = (RadioButton) root.findViewById(R.id.ggPackageSeg);

        TextView ggAccountTitle = (TextView) root.findViewById(R.id.ggAccountTitle);
        TextView ggAccount = (TextView) root.findViewById(R.id.ggAcccount);
        // The balance is cast to int before formatting, which drops any fractional part.
        ggAccount.setText("GG " + Utils.convertToStringWithComma((int) LoginInfo.getInstance().getGg()));

        TextView bannerTitle = (TextView) root.findViewById(R.id.banner_title);

        if (UniFont.mona != null) {
            bannerTitle.setTypeface(UniFont.mona);
            ggService.setTypeface(UniFont.mona);
            ggShop.setTypeface(UniFont.mona);
            ggPackage.setTypeface(UniFont.mona);
            ggAccountTitle.setTypeface(UniFont.mona);
            ggAccount.setTypeface(UniFont.mona, Typeface.BOLD);
        }

        // Under LoginedActivity the screen takes the logged-in colors, hides the help button and
        // shows the account balance and the back button; any other host gets the reverse.
        if (getActivity() instanceof LoginedActivity) {

            root.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
            root.findViewById(R.id.ggBonus_banner).setBackgroundColor(getResources().getColor(R.color.color6));
            root.findViewById(R.id.ggSegmentGroup).setBackgroundColor(getResources().getColor(R.color.color6));

            ggService.setTextColor(getResources().getColorStateList(R.color.gg_seg_colors_logined));
            ggShop.setTextColor(getResources().getColorStateList(R.color.gg_seg_colors_logined));
            ggPackage.setTextColor(getResources().getColorStateList(R.color.gg_seg_colors_logined));

            root.findViewById(R.id.go_to_ggHelp).setVisibility(View.GONE);
            root.findViewById(R.id.ggAccountLayout).setVisibility(View.VISIBLE);
            root.findViewById(R.id.backToMenu).setVisibility(View.VISIBLE);

        } else {
            root.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
            root.findViewById(R.id.ggBonus_banner).setBackgroundColor(getResources().getColor(R.color.banner_bg_color));
            root.findViewById(R.id.ggSegmentGroup).setBackgroundColor(getResources().getColor(R.color.banner_bg_color));

            ggService.setTextColor(getResources().getColorStateList(R.color.segment_colors));
            ggShop.setTextColor(getResources().getColorStateList(R.color.segment_colors));
            ggPackage.setTextColor(getResources().getColorStateList(R.color.segment_colors));
            root.findViewById(R.id.go_to_ggHelp).setVisibility(View.VISIBLE);
            root.findViewById(R.id.ggAccountLayout).setVisibility(View.GONE);
            root.findViewById(R.id.backToMenu).setVisibility(View.GONE);

        }
    }


    @Override
    public void onSubFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The four animations are enter, exit, and the pop-enter and pop-exit pair that plays when
        // the back stack is popped.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left, R.anim.slightly_enter_from_left, R.anim.exit_to_right);
        Fragment curFrag = null;
        // The target container depends on the host activity type, because each activity hosts this
        // screen in its own frame.
        if (getActivity() instanceof UniActivity) {
            curFrag = fm.findFragmentById(R.id.ggFrag);

            // Hiding instead of replacing keeps the current fragment's view and state, so popping
            // the back stack shows it again as it was.
            if (curFrag != null)
                transaction.hide(curFrag);

            transaction.add(R.id.ggFrag, fragment);

        } else if (getActivity() instanceof LoginedActivity) {
            curFrag = fm.findFragmentById(R.id.logoFrame);

            if (curFrag != null)
                transaction.hide(curFrag);

            transaction.add(R.id.logoFrame, fragment);
        }

        // The back-stack entry lets a pushed fragment, such as GGHelpFragment through its back
        // button, reverse this hide-and-add with popBackStack.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
