package com.prinerix.eq.booster.music.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpEqShotTest {
    @Test
    public void shot() throws Exception {
        TestHost.deliverPlayerService();
        android.media.audiofx.Equalizer eq = com.prinerix.eq.booster.music.player.audio.effects.EqualizerManager.getInstance().getEqualizer();
        eq.setParameter(new int[]{1}, new short[]{-1500, 1500});
        int[] f = {60000, 230000, 910000, 3600000, 14000000};
        for (short i = 0; i < 5; i++) { eq.setParameter(new int[]{3, i}, new int[]{f[i]}); eq.setBandLevel(i, (short) (i * 300 - 600)); }
        eq.setParameter(7, (short) 10);
        org.robolectric.util.ReflectionHelpers.setField(eq, "mNumPresets", 10);
        org.robolectric.util.ReflectionHelpers.setField(eq, "mPresetNames", new String[]{"Normal","Classical","Dance","Flat","Folk","Heavy Metal","Hip Hop","Jazz","Pop","Rock"});
        PrefUtils.savePreference(RuntimeEnvironment.getApplication(), "_key_equalizer_", true);
        EqualizerActivity a = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        a.findViewById(R.id.jazz).performClick();
        save(a, "/tmp/eq-on.png");
        a.findViewById(R.id.switchState).performClick();
        save(a, "/tmp/eq-off.png");
    }
    private void save(EqualizerActivity a, String p) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(p)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
