/*
 * A text-entry dialog that reports through the inherited callback: positive sends the typed text
 * to onResult, negative calls onAction, and both then dismiss.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.prinerix.eq.booster.music.player.R;

public final class RenameDialog extends BaseCenterDialog {

    private EditText editText;

    public RenameDialog(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        editText = findViewById(R.id.edittext);
        // Sets the text's Paint flags to none, so no drawing flag such as underline or
        // anti-aliasing stays set.
        editText.getPaint().setFlags(0);
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional, and without one either button only closes the dialog.
                if (callback != null) {
                    callback.onAction();
                }
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The text is passed as typed and may be empty, with no trimming or checks
                    // here.
                    callback.onResult(editText.getText().toString());
                }

                dismiss();
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.rename_dialog;
    }
}
