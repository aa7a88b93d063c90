/*
 * Shows an AlertDialog built from dialog_filter2 with two rows found by the ids ll_dialog_hor and
 * ll_dialog_ver, and passes each tap to an optional horizontal or vertical callback. Callbacks can
 * be set at any time, because the click handlers read the fields only when a tap happens.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calleto.yunbiaocontrol.R;

public class SecondFilterDialog extends AlertDialog {

    private LinearLayout horLayout, verLayout;


    private HorListener horListener;
    private VerListener verListener;

    /**
     * Depends on onCreate having already set the content view; otherwise both lookups fail to find
     * the rows.
     */
    private void bindViews() {
        horLayout = ((LinearLayout) findViewById(R.id.ll_dialog_hor));
        verLayout = ((LinearLayout) findViewById(R.id.ll_dialog_ver));

        horLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set is ignored.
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
        // Inflates dialog_filter2, which must contain both row ids used in bindViews.
        setContentView(R.layout.dialog_filter2);
        bindViews();
    }

    public SecondFilterDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface HorListener {
        void onHorClick();
    }

    public interface VerListener {
        void onVerClick();
    }
}
