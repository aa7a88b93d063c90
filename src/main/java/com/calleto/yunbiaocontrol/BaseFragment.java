/*
 * Serves as the base for fragments. onCreateView opens the same "yunbiaocontrol" preferences as
 * BaseActivity and inflates the view through xUtils injection. onViewCreated injects against the
 * view again unless injected is set, then calls initFragmentViews. The getters read the access
 * token and user type that the activity saves.
 */
package com.calleto.yunbiaocontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
    /**
     * Assigned in onCreateView, so the getters throw a NullPointerException before the view is
     * created.
     */
    protected SharedPreferences preferences;

    protected abstract void initFragmentViews();

    public String getAccessToken(){
        return preferences.getString("accesstoken", "");
    }

    public String getUserType(){
        return preferences.getString("userType", "");
    }

    private boolean injected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences("yunbiaocontrol", Context.MODE_PRIVATE);
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, getView());
        }
        // Runs after injection, so subclasses can use injected views and preferences in it.
        initFragmentViews();
    }

}
