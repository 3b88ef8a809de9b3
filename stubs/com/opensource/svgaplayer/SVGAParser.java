package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for SVGAPlayer's parser (SVGAPlayer is not served; the name j is kept as the app
 * calls it): reads an animation from the app's assets, or reports an error when it is not there.
 */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Parses the asset with this name. */
    public void j(String assetName, ParseCompletion completion) {
        // Calls back before returning, where SVGAParser decodes in the background.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            completion.onComplete(new SVGAVideoEntity(out.toByteArray()));
        } catch (IOException e) {
            completion.onError();
        }
    }
}
