/*
 * A centred dialog that shows a fixed version label, with a positive button that only closes it.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.R;

public final class VersonDialog extends BaseCenterDialog {

    private TextView versonText;

    public VersonDialog(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        versonText = findViewById(R.id.verson);
        // The label is a hard-coded literal and is not read from the package info.
        versonText.setText("Verson Code: 1.0");
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_verson;
    }
}
