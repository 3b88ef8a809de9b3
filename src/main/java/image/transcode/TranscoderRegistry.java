/*
 * Keeps an ordered list of transcoders, keyed by source and target class, and looks one up for a
 * requested conversion. When the requested target is already a supertype of the source, the unit
 * transcoder serves the request without a lookup. Otherwise the entries are scanned in
 * registration order and the first match wins. Every public method synchronizes on the registry,
 * so registering and looking up can happen on different threads.
 */
package image.transcode;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {
    private final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(
            @NonNull Class<Z> resourceClass, @NonNull Class<R> transcodeClass) {
        // For example, Bitmap to Object needs no conversion, so the pass-through unit transcoder
        // is returned.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }
        // The first match wins, so an earlier, broader registration hides a later, more specific
        // one.
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(resourceClass, transcodeClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }
        // A suitable transcoder must be registered before the lookup; a miss throws rather than
        // returning null.
        throw new IllegalArgumentException(
                "No transcoder registered to transcode from " + resourceClass + " to " + transcodeClass);
    }

    @NonNull
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
            @NonNull Class<Z> resourceClass, @NonNull Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            transcodeClasses.add(transcodeClass);
            return transcodeClasses;
        }
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(resourceClass, transcodeClass)) {
                // Adds the requested class, not the entry's own target, once for each matching
                // entry, so two matches give two equal elements and no match gives an empty list.
                transcodeClasses.add(transcodeClass);
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(
            @NonNull Class<Z> resourceClass, @NonNull Class<R> transcodeClass,
            @NonNull ResourceTranscoder<Z, R> transcoder) {
        // Appended with no duplicate check; the order of register calls sets lookup priority.
        transcoders.add(new TranscoderEntry<>(resourceClass, transcodeClass, transcoder));
    }

    private static final class TranscoderEntry<Z, R> {
        private final Class<Z> fromClass;
        private final Class<R> toClass;

        final ResourceTranscoder<Z, R> transcoder;

        TranscoderEntry(
                @NonNull Class<Z> fromClass, @NonNull Class<R> toClass, @NonNull ResourceTranscoder<Z, R> transcoder) {
            this.fromClass = fromClass;
            this.toClass = toClass;
            this.transcoder = transcoder;
        }

        public boolean matches(@NonNull Class<?> fromClass, @NonNull Class<?> toClass) {
            // The entry's source must be the requested source or one of its supertypes, and the
            // entry's target must be the requested target or one of its subtypes. For example, a
            // Bitmap to BitmapDrawable entry serves a Bitmap to Drawable request.
            return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.toClass);
        }
    }
}
