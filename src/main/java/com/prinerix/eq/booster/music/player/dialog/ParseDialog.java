/*
 * A five-star rating dialog. Tapping a star stores its zero-based index and highlights that star
 * and every star before it. Choosing the fifth star opens the app's store page through ShareUtils
 * and closes the dialog. The positive button repeats that fifth-star check and otherwise shows a
 * thank-you toast, while the negative button only closes.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.util.ShareUtils;

public final class ParseDialog extends BaseCenterDialog {

    /**
     * Layout ids of the five star views in display order, so index i here matches stars[i] and the
     * rating value.
     */
    private int[] starIds = new int[]{
            R.id.star_1,
            R.id.star_2,
            R.id.star_3,
            R.id.star_4,
            R.id.star_5
    };
    /**
     * Filled in by initViews, and the null checks in the click handler guard any slot not yet
     * looked up.
     */
    private ImageView[] stars = new ImageView[5];
    /**
     * Zero-based index of the last tapped star, from 0 to 4, where 4 means five stars; it starts
     * at 0 before any tap.
     */
    private int rating = 0;

    public ParseDialog(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        for (int i = 0; i < 5; i++) {
            stars[i] = findViewById(starIds[i]);
            // Copy of i so each anonymous listener captures a fixed index for its own star.
            final int index = i;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rating = index;
                    // Example: tapping the third star (index 2) selects stars 0, 1 and 2 and
                    // deselects 3 and 4.
                    for (int j = 0; j < 5; j++) {
                        if (j <= index) {
                            if (stars[j] != null) {
                                stars[j].setSelected(true);
                            }
                        } else {
                            if (stars[j] != null) {
                                stars[j].setSelected(false);
                            }
                        }
                    }
                    // Index 4 is the fifth star
                    if (rating == 4) {
                        ShareUtils.openStore(getContext(), getContext().getPackageName());
                        dismiss();
                    }
                }
            });
        }

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fifth-star check as the star handler, so a top rating reaches the store by
                // either path, while any lower rating only thanks the user.
                if (rating == 4) {
                    ShareUtils.openStore(getContext(), getContext().getPackageName());
                    dismiss();
                } else {
                    Toast.makeText(getContext(), " Thank You For Your Support", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        });
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_parse;
    }
}
