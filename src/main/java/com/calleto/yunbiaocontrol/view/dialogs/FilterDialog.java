/*
 * Shows an AlertDialog built from dialog_filter with two tappable rows, and passes each tap to an
 * optional horizontal or vertical callback. Callbacks can be set before or after the dialog is
 * shown, because the click handlers read the fields only when a tap happens.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calleto.yunbiaocontrol.R;

public class FilterDialog extends AlertDialog {

    private LinearLayout horLayout, verLayout;


    private HorListener horListener;
    private VerListener verListener;

    /**
     * Must run after setContentView in onCreate; before that, findViewById cannot find the rows.
     */
    private void bindViews() {
        horLayout = ((LinearLayout) findViewById(R.id.ll_dialog_hor));
        verLayout = ((LinearLayout) findViewById(R.id.ll_dialog_ver));

        horLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the row does nothing.
                if (horListener != null) {
                    horListener.onHorClick();
                }
            }
        });

        verLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verListener != null) {
                    verListener.onVerClick();
                }
            }
        });
    }

    public void setHorListener(HorListener horListener) {
        this.horListener = horListener;
    }

    public void setVerListener(VerListener verListener) {
        this.verListener = verListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its rows.
        setContentView(R.layout.dialog_filter);
        bindViews();
    }

    public FilterDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface HorListener {
        void onHorClick();
    }

    public interface VerListener {
        void onVerClick();
    }
}
