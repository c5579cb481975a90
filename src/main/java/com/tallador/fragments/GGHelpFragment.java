/*
 * Shows the bonus help page with the shared font applied to its banner title, and a back button
 * that pops the back-stack entry pushed when the page was opened, bringing back the fragment that
 * was hidden.
 */
package com.tallador.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.utils.UniFont;

public class GGHelpFragment extends Fragment {

    public static GGHelpFragment create() {
        GGHelpFragment frag = new GGHelpFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gg_help, container, false);

        View bannerGroup = v.findViewById(R.id.gghelp_banner);
        TextView bannerTitle = (TextView) v.findViewById(R.id.banner_title);

        if (UniFont.mona != null) {
            bannerTitle.setTypeface(UniFont.mona);
        }

        // The button is looked up inside the banner group rather than the whole view, so it must
        // sit within gghelp_banner in the layout.
        ImageButton back = (ImageButton) bannerGroup.findViewById(R.id.back_to_ggBonus);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        return v;
    }
}
