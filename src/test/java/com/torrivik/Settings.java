package com.torrivik;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/** The app's resources with some string settings answered otherwise, for the branches they take. */
public class Settings extends Resources {
    private final Map<Integer, String> values = new HashMap<>();

    /** @param idsAndValues string resource ids, each followed by its value */
    public Settings(Resources base, Object... idsAndValues) {
        // Same assets, metrics and configuration as the base, so every unlisted resource resolves
        // as it does in the app.
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        for (int i = 0; i < idsAndValues.length; i += 2) {
            // Arguments come in pairs. An odd count throws at the last id.
            values.put((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
    }

    @Override
    public CharSequence getText(int id) {
        // Overrides reach every caller that goes through getText, getString included.
        return values.containsKey(id) ? values.get(id) : super.getText(id);
    }
}
