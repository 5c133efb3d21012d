/*
 * Drives a screen that switches a group of audio effects on or off together and edits them through
 * five band sliders, a bass boost dial, a virtualizer dial and ten preset buttons. The on/off
 * state lives in the "_key_equalizer_" preference. applyState pushes that state to the switch,
 * sliders, dials and four effect singletons, and when the state is on, initEffects loads or
 * rebuilds the EffectData snapshot and binds the dials, bands and presets from it. Slider and dial
 * changes are written both to EffectData and to the effect singletons, and EffectData is released
 * when the screen is destroyed.
 */
package com.prinerix.eq.booster.music.player;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.audio.effects.BandLevel;
import com.prinerix.eq.booster.music.player.audio.effects.BassBoost;
import com.prinerix.eq.booster.music.player.audio.effects.EffectData;
import com.prinerix.eq.booster.music.player.audio.effects.EqualizerManager;
import com.prinerix.eq.booster.music.player.audio.effects.LoudnessEffect;
import com.prinerix.eq.booster.music.player.audio.effects.PresetItem;
import com.prinerix.eq.booster.music.player.audio.effects.ReverbEffect;
import com.prinerix.eq.booster.music.player.view.croller.CrollerListener;
import com.prinerix.eq.booster.music.player.view.croller.CrollerView;
import com.prinerix.eq.booster.music.player.view.vertical.SeekbarListener;
import com.prinerix.eq.booster.music.player.view.vertical.VerticalSeekbar;

import java.util.ArrayList;

public class EqualizerActivity extends BaseActivity{

    private ImageView stateSwitch;
    private CrollerView bassCroller,virtualizerCroller;
    /**
     * bandSeekbars and bandTags are filled from these ids, and loadBands and restoreBands index
     * all three by band number, so there is one slot per band for up to five bands.
     */
    private int bandSeekbarIds[] = {
            R.id.vseek_1,
            R.id.vseek_2,
            R.id.vseek_3,
            R.id.vseek_4,
            R.id.vseek_5
    };
    private VerticalSeekbar bandSeekbars[] = new VerticalSeekbar[5];
    private int bandTagIds[] = {
            R.id.tag_1,
            R.id.tag_2,
            R.id.tag_3,
            R.id.tag_4,
            R.id.tag_5
    };
    /**
     * presetIds, presetImageIds and presetTextIds are parallel arrays. setupPresets binds position
     * i to the i-th preset the equalizer reports, not to the name in the id.
     */
    private int presetIds[] = {
            R.id.normal,
            R.id.classic,
            R.id.dance,
            R.id.flat,
            R.id.folk,
            R.id.heavymeta,
            R.id.hiphop,
            R.id.jazz,
            R.id.popular,
            R.id.rock
    };

    private int presetImageIds[] = {
            R.id.normal_image,
            R.id.classic_image,
            R.id.dance_image,
            R.id.flat_image,
            R.id.folk_image,
            R.id.heavymeta_image,
            R.id.hiphop_image,
            R.id.jazz_image,
            R.id.popular_image,
            R.id.rock_image
    };

    private int presetTextIds[] = {
            R.id.normal_text,
            R.id.classic_text,
            R.id.dance_text,
            R.id.flat_text,
            R.id.folk_text,
            R.id.heavymeta_text,
            R.id.hiphop_text,
            R.id.jazz_text,
            R.id.popular_text,
            R.id.rock_text
    };

    private LinearLayout presetLayouts[] = new LinearLayout[10];
    private ImageView presetImages[] = new ImageView[10];
    private TextView presetTexts[] = new TextView[10];
    private TextView bassProgressText, virtualizerProgressText, bandTags[] = new TextView[5];
    /**
     * Stays null until the effects are first switched on; initEffects creates it once and keeps it
     * for the rest of the screen's life.
     */
    private EffectData effectData = null;
    private boolean enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // Views must be found before restoreState, because applyState writes to the switch,
        // sliders and dials.
        initViews();
        restoreState();
        setupSwitch();
    }

    @Override
    protected void onDestroy() {
        // effectData exists only once the effects have been switched on, so release can hit a null
        // reference; the catch lets teardown carry on.
        try{
            effectData.release(this);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        try{
            if(bassCroller != null){
                bassCroller.destroy();
            }
            if(virtualizerCroller != null){
                virtualizerCroller.destroy();
            }
            for(int i=0; i<bandSeekbars.length; i++){
                bandSeekbars[i].destroy();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Only binds view references. presetLayouts are looked up later in setupPresets, where their
     * click handlers are attached.
     */
    @Override
    protected void initViews() {
        stateSwitch = findViewById(R.id.switchState);
        bassCroller = (CrollerView) findViewById(R.id.croller);
        virtualizerCroller = (CrollerView) findViewById(R.id.croller_viltualizer);
        bassProgressText = (TextView) findViewById(R.id.progressBassBoot);
        virtualizerProgressText = (TextView) findViewById(R.id.progress_viltualizer);

        for (int i=0; i<bandSeekbarIds.length;i++){
            bandSeekbars[i] = (VerticalSeekbar) findViewById(bandSeekbarIds[i]);
        }


        for (int i=0; i<bandTagIds.length;i++){
            bandTags[i] = (TextView) findViewById(bandTagIds[i]);
        }


        for (int i=0; i<presetImageIds.length;i++){
            presetImages[i] = (ImageView) findViewById(presetImageIds[i]);
        }
        for (int i=0; i<presetTextIds.length;i++){
            presetTexts[i] = (TextView) findViewById(presetTextIds[i]);
        }
    }


    /**
     * Gives the preset at array position presetId colour A3 and a selected image, and resets every
     * other preset to A2. A value outside 0–9 clears all ten.
     */
    private void highlightPreset(int presetId){

        for(int i=0; i<presetLayouts.length; i++){
            if(presetId == i){

                presetTexts[i].setTextColor(getResources().getColor(R.color.A3));
                presetImages[i].setSelected(true);
            }else{
                presetTexts[i].setTextColor(getResources().getColor(R.color.A2));
                presetImages[i].setSelected(false);
            }
        }
    }

    /**
     * The switch's own selected flag holds the current state, so a tap flips it. Turning off saves
     * false, disables the effects and clears every preset highlight; turning on saves true and
     * runs applyState, which rebuilds the effect setup.
     */
    private void setupSwitch(){
        stateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isSelected()){
                    PrefUtils.savePreference(EqualizerActivity.this, "_key_equalizer_",false);

                    stateSwitch.setSelected(false);

                    applyState(false);

                    for(int i=0; i<presetImageIds.length; i++){

                        presetImages[i].setSelected(false);
                    }
                    for(int i=0; i<presetTextIds.length; i++){
                        presetTexts[i].setTextColor(getResources().getColor(R.color.A2));
                    }
                }else{
                    PrefUtils.savePreference(EqualizerActivity.this, "_key_equalizer_", true);
                    stateSwitch.setSelected(true);
                    applyState(true);
                }
            }
        });
    }

    /**
     * Reads the saved switch state, treated as off when never saved, and applies it at start-up.
     */
    private void restoreState(){
        boolean state = PrefUtils.getBooleanPref(this, "_key_equalizer_", false);
        applyState(state);
    }

    /**
     * Enables or disables the controls and the equalizer, bass boost, loudness and reverb effects
     * in one step. initEffects runs only when turning on, so the dials, bands and presets are
     * bound only after the effects are live.
     */
    private void applyState(boolean state){
        stateSwitch.setSelected(state);
        for (int i=0; i<bandSeekbars.length; i++){
            bandSeekbars[i].setActive(state);
        }
        Log.e("daljsdja","state="+state);
        bassCroller.setIsSelectedStatus(state);
        virtualizerCroller.setIsSelectedStatus(state);
        EqualizerManager.getInstance().setEnabled(state);
        BassBoost.getInstance().setEnabled(state);
        LoudnessEffect.getInstance().setEnabled(state);
        ReverbEffect.getInstance().setEnabled(state);

        if(state){ //如果效果器开关打开的话, 需要再次初始化效果器
            initEffects();
        }
    }

    /**
     * Creates EffectData once and fills it from storage. If loading throws, loadBands reads the
     * current levels from the device equalizer and setupBand adds each band to the new EffectData
     * instead. effectData must be ready before the calls below, because each of them reads from
     * it.
     */
    private void initEffects(){

        if(effectData == null){
            effectData = new EffectData(); //如果为null,重新初始化
            try{
                effectData.load(this);
                Log.e("easd","effectData.getPresent()="+effectData.getPresent()+" "+effectData.getPresetName());
            }catch (Exception e){
                loadBands();
                Log.e("easd","effectData.getPresent()="+effectData.getPresent()+" "+effectData.getPresetName());

                e.printStackTrace();
            }
        }
        setupBassBoost();
        setupVirtualizer();
        restoreBands();
        setupPresets();
    }

    /**
     * 这里初始化EQ均衡器的显示
     */
    private void loadBands(){

        Equalizer equalizer = EqualizerManager.getInstance().getEqualizer();
        // With no Equalizer available, nothing is rebound and the sliders keep what they showed.
        if(equalizer == null){
            return;
        }
        short min = equalizer.getBandLevelRange()[0]; //最小值
        short max = equalizer.getBandLevelRange()[1]; //最大值
        short bands = equalizer.getNumberOfBands(); //频段数量

        for (short i = 0; i < bands; i++) {
            final short band = i;
            // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; for example, 60000
            // becomes 60.
            int mHertz = equalizer.getCenterFreq(band) / 1000; //频率
            int mCurrentLevel = (int) equalizer.getBandLevel(band); //当前频率的等级 , 0的时候为中间部分,负数在左边, 正数在右边
            Log.e("jkashdsjka","current="+mCurrentLevel+" "+mHertz);
            setupBand(
                  band,
                  min,
                  max,
                  mCurrentLevel,
                  formatFrequency(mHertz),
                  bandTags[band],
                  bandSeekbars[band]
            );
        }
    }

    /**
     * Builds the BandLevel for one slider with its min, max, range and label, binds it, and
     * records it in effectData when effectData exists. A level range of -1500 to 1500 gives the
     * slider a max of 3000.
     */
    private void setupBand(final int index, short min, short max, final int current, String label, final TextView tag, final VerticalSeekbar seekbar){

        final BandLevel band = new BandLevel();
        band.setMin(min);
        band.setMax(max);
        band.setRange(max - min);
        // Converts a level to slider progress, the inverse of level = min + progress. With min
        // -1500, level 300 gives 1800 and level -300 gives 1200.
        band.setProgress(current - min);
        band.setLabel(label);

        bindBand(band, index, tag, seekbar);

        if(effectData != null){
            effectData.addBand(band);
        }
    }

    /**
     * Shows a BandLevel on a slider: the label goes on the tag, the slider max is set to the
     * range, and the progress comes from the band. On each drag the progress is stored back into
     * the band and turned into a level by adding min. A null band leaves both the slider and its
     * tag untouched.
     */
    private void bindBand(final BandLevel band, final int index, final TextView tag, final VerticalSeekbar seekbar){

        if(band == null)
            return;

        tag.setText(band.getLabel());
        seekbar.setMax(band.getRange()); //设置最大值
        seekbar.setProgress(band.getProgress()); //设置当前进度
        seekbar.setListener(new SeekbarListener() {
            @Override
            public void onProgressChanged(int progress) {
                if(effectData != null){
                    band.setProgress(progress);
                    effectData.addBand(band);
                }
                // The level reaches the equalizer even when effectData is null, so the sound
                // follows the slider while no copy is stored.
                EqualizerManager.getInstance().setBandLevel((short) index, (short) (band.getMin() + progress));
            }
        });
    }

    /**
     * Takes Hz as a float, so the text always carries a decimal: 60 gives "60.0Hz" and 14000 gives
     * "14.0KHz".
     */
    private String formatFrequency(float frequency) {

        return frequency >= 1000 ? frequency / 1000 + "KHz" : frequency +"Hz";
    }

    /**
     * 初始化低频增强
     */
    private void setupBassBoost(){

        // Shows the saved percentage and seeds the dial, then keeps the text, effectData and the
        // effect in step on each change. The dial value is multiplied by 10 for the strength, so
        // 50 becomes 500.
        bassProgressText.setText(effectData.getBassBoost()+"%");
        bassCroller.setProgress(effectData.getBassBoost()); //设置当前进度
        bassCroller.setListener(new CrollerListener() {
            @Override
            public void onProgressChanged(int i) {
                bassProgressText.setText(i+"%");
                effectData.setBassBoost(i);
                BassBoost.getInstance().setStrength((short) (i * 10f));
            }

            @Override
            public void onStartTracking(int i) {

            }

            @Override
            public void onStopTracking(int i) {

            }
        });
    }
    /**
     * 初始化环绕声
     */
    private void setupVirtualizer(){
        // Follows the same pattern as the bass dial, but the scaled value goes to ReverbEffect's
        // level, so 30 becomes 300.
        virtualizerProgressText.setText(effectData.getVirtualizer()+"%");
        virtualizerCroller.setProgress(effectData.getVirtualizer()); //设置当前进度
        virtualizerCroller.setListener(new CrollerListener() {
            @Override
            public void onProgressChanged(int i) {
                virtualizerProgressText.setText(i+"%");
                effectData.setVirtualizer(i);
                ReverbEffect.getInstance().setLevel((short) (i * 10f));
            }

            @Override
            public void onStartTracking(int i) {

            }

            @Override
            public void onStopTracking(int i) {

            }
        });
    }

    private void setupPresets(){
        // Stays empty when effectData is null, so no name matches and the preset at index 0 is
        // restored.
        String presetName = "";

        try{
            presetName = effectData.getPresetName();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        int currentIndex = 0;
        short presetCount = EqualizerManager.getInstance().getPresetCount();

        final ArrayList<PresetItem> presets = new ArrayList<>();

        try{
            for(short i=0; i<presetCount; i++){
                // Names are upper-cased before the comparison with the saved name, and the stored
                // item name is also upper case.
                String presetItem = EqualizerManager.getInstance().getPresetName(i).toUpperCase();
                PresetItem item = new PresetItem();
                item.index = i;
                item.name = presetItem;
                if(presetItem.equals(presetName)){
                    currentIndex = i;
                }
                presets.add(item);
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }


        for(int i=0; i<presetIds.length; i++){
            // Layouts are looked up and wired on every initEffects call, so each turn-on sets
            // their click handlers again.
            presetLayouts[i] = (LinearLayout) findViewById(presetIds[i]);
            final int position = i;
            presetLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved flag is read fresh on each tap, and taps do nothing while it is
                    // false.
                    boolean state = PrefUtils.getBooleanPref(EqualizerActivity.this, "_key_equalizer_", true);
                    if(!state){
                        return;
                    }

                    try{
                        // A layout at a position beyond the device's preset count makes get throw,
                        // and the catch turns that tap into a no-op. On a valid tap the preset is
                        // applied first, then loadBands reads its levels back onto the sliders,
                        // and the name is saved so it is restored next time.
                        PresetItem preset = presets.get(position);
                        EqualizerManager.getInstance().usePreset(preset.index);
                        loadBands();
                        effectData.setPresetName(preset.name);
                        highlightPreset(position);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Reapplies the saved preset, or the first one when no name matched. With no presets
            // there is none to apply.
            if(currentIndex == i && i < presets.size()){
                PresetItem preset = presets.get(i);
                EqualizerManager.getInstance().usePreset(preset.index);
                effectData.setPresetName(preset.name);
                highlightPreset(i);
            }
        }
    }

    /**
     * Binds the five slots from effectData, so it relies on initEffects having created effectData
     * first.
     */
    private void restoreBands(){
        for(int i=0; i<bandSeekbars.length; i++){

            bindBand(effectData.getBand(i), i, bandTags[i], bandSeekbars[i]);
        }
    }
}
