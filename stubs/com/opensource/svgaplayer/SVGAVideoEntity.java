package com.opensource.svgaplayer;

/**
 * Replacement for SVGAPlayer's parsed animation (SVGAPlayer is not served): the bytes of the
 * animation file.
 */
public class SVGAVideoEntity {
    public final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
