/*
 * Keeps the effect settings in memory and round-trips them through one JSON string preference. The
 * effect wrappers read the settings in attach. The screen changes them with the setters, saves
 * them with release, and restores them with load. A saved string has the shape
 * {"bands":[{"min":..,"max":..,"range":..,"progress":..,"label":".."}],"bassBoost":..,"virtualizer":..,"preset":".."}.
 */
package com.prinerix.eq.booster.music.player.audio.effects;

import android.content.Context;

import com.prinerix.eq.booster.music.player.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The saved effect settings: the equalizer bands in band order, the bass boost and virtualizer
 * knobs (0-100) and the chosen preset. They are kept as one JSON string in the app's preferences.
 */
public class EffectData {

    /**
     * Preference key for the whole JSON string.
     */
    private static final String KEY = "_key_effect_data_";

    /**
     * Index i is equalizer band i; EqualizerManager.attach applies the bands by position.
     */
    private ArrayList<BandLevel> bands = new ArrayList<>();
    private int bassBoost;
    private int virtualizer;
    private String presetName;

    /**
     * Replaces the band with the same label, or appends it as the next band.
     */
    public void addBand(BandLevel band) {
        // Bands are matched by label, so a band added again with the same label keeps its place.
        // For example, adding "60.0Hz" twice leaves one band.
        for (int i = 0; i < bands.size(); i++) {
            if (bands.get(i).getLabel().equals(band.getLabel())) {
                bands.set(i, band);
                return;
            }
        }
        bands.add(band);
    }

    /**
     * Returns band i, or null when there are not that many bands.
     */
    public BandLevel getBand(int i) {
        // EqualizerManager uses the null result to stop its loop and to tell that no bands were
        // saved.
        return i < bands.size() ? bands.get(i) : null;
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public String getPresent() {
        return presetName;
    }

    /**
     * Restores the saved settings. Throws a JSONException when nothing was saved yet (an empty
     * string is not JSON), and the current values stay as they were.
     */
    public void load(Context context) throws JSONException {
        JSONObject json = new JSONObject(PrefUtils.getStringPref(context, KEY, ""));
        // The bands are parsed into a new list and swapped in only after every entry has read, so
        // a malformed band leaves the old bands in place.
        ArrayList<BandLevel> loaded = new ArrayList<>();
        JSONArray array = json.getJSONArray("bands");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BandLevel band = new BandLevel();
            band.setMin((short) item.getInt("min"));
            band.setMax((short) item.getInt("max"));
            band.setRange(item.getInt("range"));
            band.setProgress(item.getInt("progress"));
            band.setLabel(item.getString("label"));
            loaded.add(band);
        }
        bands = loaded;
        bassBoost = json.getInt("bassBoost");
        virtualizer = json.getInt("virtualizer");
        // A missing "preset" key reads as null, which is how release stores a null preset.
        presetName = json.optString("preset", null);
    }

    /**
     * Saves the settings, so the next audio session and the next opening of the screen get them.
     */
    public void release(Context context) {
        try {
            JSONArray array = new JSONArray();
            for (BandLevel band : bands) {
                JSONObject item = new JSONObject();
                item.put("min", band.getMin());
                item.put("max", band.getMax());
                item.put("range", band.getRange());
                item.put("progress", band.getProgress());
                item.put("label", band.getLabel());
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("bands", array);
            json.put("bassBoost", bassBoost);
            json.put("virtualizer", virtualizer);
            // With a null preset, org.json's put removes the key instead of writing a value, and
            // load turns the missing key back into null.
            json.put("preset", presetName);
            PrefUtils.savePreference(context, KEY, json.toString());
        } catch (JSONException e) {
            // On a failure the settings are only printed, and the preference keeps its previous
            // value.
            e.printStackTrace();
        }
    }
}
