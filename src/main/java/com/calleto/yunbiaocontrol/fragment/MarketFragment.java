/*
 * Inflates the market page and, each time its view is created, hides the two buttons held in
 * ProgramFragment's static fields.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleto.yunbiaocontrol.R;

public class MarketFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        // ProgramFragment's static buttons must already be assigned when this view is created.
        ProgramFragment.pcButton.setVisibility(View.GONE);
        ProgramFragment.phoneButton.setVisibility(View.GONE);
        return view;
    }
}
