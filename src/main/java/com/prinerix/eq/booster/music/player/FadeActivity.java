/*
 * Lets the user choose a music fade duration: none, 2, 4, 6 or 10 seconds, or a custom number of
 * seconds typed in. The choice is held in selectedOption while the screen is open and is
 * preselected from the saved value. It is written in milliseconds to the
 * "_key_music_fade_duration_" preference and to PlayerController only when onConfirm runs. A text
 * watcher, attached between onStart and onStop, keeps the typed value between 1 and 20.
 */
package com.prinerix.eq.booster.music.player;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.player.PlayerController;

public class FadeActivity extends BaseActivity {

    private EditText durationInput;
    /**
     * Indices 0–4 are the fixed options and match optionImageIds. Index 5 is the custom tag, which
     * has no check image and is shown or hidden itself.
     */
    private int optionIds[] = new int[]{
      R.id.layoutNotOpen,
      R.id.layoutTimer_10,
      R.id.layoutTimer_20,
      R.id.layoutTimer_30,
      R.id.layoutTimer_60,
      R.id.tagCustom
    };
    private int optionImageIds[] = new int[]{
        R.id.layoutNotOpen_image,
        R.id.layoutTimer_10_image,
        R.id.layoutTimer_20_image,
        R.id.layoutTimer_30_image,
        R.id.layoutTimer_60_image
    };
    private ImageView optionImages[] = new ImageView[5];
    private View optionViews[] = new View[6];
    private int selectedOption = 0;
    /**
     * The only caller of saveDuration shown here, so leaving the screen any other way saves
     * nothing.
     */
    public void onConfirm(View v){
        saveDuration();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fade);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached here rather than in initViews, so a saved custom value written into the field
        // during onCreate is not clamped.
        durationInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(durationInput != null)
            durationInput.removeTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        textWatcher = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        durationInput = (EditText) findViewById(R.id.editText);
        for (int i=0; i<optionImageIds.length; i++)
            optionImages[i] = (ImageView) findViewById(optionImageIds[i]);
        for (int i=0; i<optionIds.length; i++){
            optionViews[i] = findViewById(optionIds[i]);

            // Tapping a fixed option drops focus from the input.
            final int option = i;
            optionViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(option);
                    if(durationInput != null){
                        durationInput.clearFocus();
                    }
                }
            });
        }

        // Tapping the input itself chooses the custom option.
        durationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(5);
            }
        });

        int mduration = PrefUtils.getIntPref(this, "_key_music_fade_duration_", 0);
        // The preference holds milliseconds. A saved 15000 becomes 15, matches no fixed option and
        // is shown as the custom text "15". Integer division drops any remainder, so 2500 lands on
        // option 1.
        int duration = mduration / 1000;

        if(duration == 0){
            selectOption(0);
        }else if(duration == 2){
            selectOption(1);
        }else if(duration == 4){
            selectOption(2);
        }else if(duration == 6){
            selectOption(3);
        }else if(duration == 10){
            selectOption(4);
        }else{
            durationInput.setText(""+duration);
            selectOption(5);
        }
    }

    /**
     * Shows the check image of the chosen fixed option and hides the rest. The custom tag at index
     * 5 is visible only when option 5 is chosen.
     */
    private void selectOption(int option){
        selectedOption = option; //当前选择的选项
        for (int i=0; i<optionViews.length; i++){
            if(option == i){

                if(i == 5){
                    optionViews[5].setVisibility(View.VISIBLE);
                }else{
                    optionImages[i].setVisibility(View.VISIBLE);
                }
            }else{
                if(i == 5){
                    optionViews[5].setVisibility(View.GONE);
                }else{
                    optionImages[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps the option to milliseconds. The custom case multiplies the typed seconds by 1000, so 7
     * saves 7000, and text that is not a number saves nothing and keeps the old value.
     */
    private void saveDuration(){
        switch (selectedOption){
            case 0:
                PrefUtils.savePreference(this, "_key_music_fade_duration_", 0);
                PlayerController.getInstance().setFadeDuration(0);
                break;
            case 1:
                PrefUtils.savePreference(this, "_key_music_fade_duration_", 2 * 1000);
                PlayerController.getInstance().setFadeDuration(2 * 1000);
                break;
            case 2:
                PrefUtils.savePreference(this, "_key_music_fade_duration_", 4 * 1000);
                PlayerController.getInstance().setFadeDuration(4 * 1000);
                break;
            case 3:
                PrefUtils.savePreference(this, "_key_music_fade_duration_", 6 * 1000);
                PlayerController.getInstance().setFadeDuration(6 * 1000);
                break;
            case 4:
                PrefUtils.savePreference(this, "_key_music_fade_duration_", 10 * 1000);
                PlayerController.getInstance().setFadeDuration(10 * 1000);
                break;
            case 5:
                try {
                    int duration = Integer.valueOf(durationInput.getText().toString());
                    if(duration == 0){
                        PrefUtils.savePreference(this, "_key_music_fade_duration_", 0);
                        PlayerController.getInstance().setFadeDuration(0);
                    }else{
                        duration *=1000;
                        PrefUtils.savePreference(this, "_key_music_fade_duration_", duration);
                        PlayerController.getInstance().setFadeDuration(duration);
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clamps the text to 1–20. setText re-enters this watcher, which stops once the text
            // is in range. Empty or non-numeric text becomes 1, so the field cannot stay blank
            // while the watcher is attached.
            try{
                int duration = Integer.valueOf(editable.toString());
                if(duration < 1){
                    durationInput.setText(1+"");
                }else if(duration > 20){
                    durationInput.setText(20+"");
                }
            }catch (Exception e){
               durationInput.setText(1+"");
            }
        }
    };
}
