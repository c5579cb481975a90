package com.tallador.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallador.activities.R;

public class HelpLoanFragment extends Fragment {

	public static HelpLoanFragment create() {
		HelpLoanFragment frag = new HelpLoanFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.help_sub, container, false);
		return v;
	}
}
