/*
 * Sleep timer settings screen with five fixed choices (off, 10, 20, 30 and 60 minutes) plus a
 * custom minute field. selectedOption holds an index from 0 to 5. The click handlers set it
 * through selectOption, which also marks the chosen row. On confirm, applySelectedTimer turns that
 * index into SleepTimer calls. On open, the timer's remaining time picks the first choice, and
 * while the screen is started a TextWatcher keeps the custom field between 1 and 720.
 */
package com.prinerix.eq.booster.music.player;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prinerix.eq.booster.music.player.util.SleepTimer;
import com.prinerix.eq.booster.music.player.base.BaseActivity;

public class TimerActivity extends BaseActivity {
    private EditText timeInput;
    /**
     * Indexes 0 to 4 line up with optionImageIds; index 5 is tagCustom, which selectOption shows
     * or hides directly because it has no separate check image.
     */
    private int[] optionLayoutIds = new int[]{
            R.id.layoutNotOpen,
            R.id.layoutTimer_10,
            R.id.layoutTimer_20,
            R.id.layoutTimer_30,
            R.id.layoutTimer_60,
            R.id.tagCustom
    };

    private int[] optionImageIds = new int[]{
            R.id.layoutNotOpen_image,
            R.id.layoutTimer_10_image,
            R.id.layoutTimer_20_image,
            R.id.layoutTimer_30_image,
            R.id.layoutTimer_60_image
    };
    /**
     * The array sizes must match the id arrays, 5 images and 6 views, or initViews and
     * selectOption index past their ends.
     */
    private ImageView[] optionImages = new ImageView[5];
    private View[] optionViews = new View[6];
    private int selectedOption = 0;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Values below 1 become "1", values above 720 become "720", and text that fails to parse,
        // including an emptied field, becomes "1"; each setText calls this method again, but the
        // value is then in range, so the loop stops.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                int num = Integer.valueOf(s.toString());
                if (num < 1) {
                    timeInput.setText("1");
                } else if (num > 720) {
                    timeInput.setText("720");
                }
            } catch (Exception e) {
                timeInput.setText("1");
            }
        }
    };

    public void onConfirm(View v) {
        applySelectedTimer();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The watcher is attached only between onStart and onStop; the setText in initViews runs
        // during onCreate, before this, so the pre-filled minutes are not clamped.
        timeInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timeInput != null) {
            timeInput.removeTextChangedListener(inputWatcher);
        }
    }

    @Override
    protected void onDestroy() {
        inputWatcher = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        timeInput = (EditText) findViewById(R.id.editText);
        for (int i = 0; i < optionImageIds.length; i++) {
            optionImages[i] = (ImageView) findViewById(optionImageIds[i]);
        }
        for (int i = 0; i < optionLayoutIds.length; i++) {
            optionViews[i] = findViewById(optionLayoutIds[i]);
            final int index = i;
            optionViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a preset row also takes focus away from the custom field.
                    selectOption(index);
                    if (timeInput != null) {
                        timeInput.clearFocus();
                    }
                }
            });
        }
        // Tapping the custom field selects option 5 on its own.
        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(5);
            }
        });

        selectOption(0);
        // Remaining milliseconds become whole minutes, truncated: 9 min 59 s gives 9, which
        // matches no preset, so 9 is written to the field and custom is selected; preset 1 matches
        // only for 10:00 to 10:59.
        int remainTime = (int) (SleepTimer.getInstance().getRemainingTime() / 60 / 1000);
        if (remainTime == 0) {
            selectOption(0);
        } else if (remainTime == 10) {
            selectOption(1);
        } else if (remainTime == 20) {
            selectOption(2);
        } else if (remainTime == 30) {
            selectOption(3);
        } else if (remainTime == 60) {
            selectOption(4);
        } else {
            timeInput.setText("" + remainTime);
            selectOption(5);
        }
    }

    /**
     * The marker of the chosen index is shown and every other marker is hidden, so exactly one
     * stays visible.
     */
    private void selectOption(int tag) {
        selectedOption = tag;
        for (int i = 0; i < optionViews.length; i++) {
            if (tag == i) {
                if (i == 5) {
                    optionViews[5].setVisibility(View.VISIBLE);
                } else {
                    optionImages[i].setVisibility(View.VISIBLE);
                }
            } else {
                if (i == 5) {
                    optionViews[5].setVisibility(View.GONE);
                } else {
                    optionImages[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void applySelectedTimer() {
        switch (selectedOption) {
            case 0:
                // Presets are minutes in milliseconds, e.g. 10 * 60 * 1000 = 600000; every case
                // calls cancel before setting a new time and starting.
                SleepTimer.getInstance().cancel();
                break;
            case 1:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setRemainingTime(10 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 2:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setRemainingTime(20 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 3:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setRemainingTime(30 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 4:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setRemainingTime(60 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 5:
                try {
                    // Custom minutes come from the field, and 720 * 60 * 1000 = 43200000 still
                    // fits in an int; 0 only cancels, and text that fails to parse is printed and
                    // leaves the timer untouched.
                    int time = Integer.valueOf(timeInput.getText().toString());
                    if (time == 0) {
                        SleepTimer.getInstance().cancel();
                    } else {
                        SleepTimer.getInstance().cancel();
                        SleepTimer.getInstance().setRemainingTime(time * 60 * 1000);
                        SleepTimer.getInstance().start();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
