package image.transcode;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * The transcoders of this package, each one of Glide's ResourceTranscoders.
 */
public interface Transcoder<Z, R> extends ResourceTranscoder<Z, R> {
}
