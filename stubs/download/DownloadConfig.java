/*
 * Holds a single flag, fixed when the builder builds it.
 */
package download;

/**
 * Replacement for PRDownloader's configuration (PRDownloader is not served).
 */
public class DownloadConfig {
    private final boolean cancelEnabled;

    private DownloadConfig(Builder builder) {
        cancelEnabled = builder.cancelEnabled;
    }

    public boolean isCancelEnabled() {
        return cancelEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean cancelEnabled;

        public Builder setCancelEnabled(boolean enabled) {
            cancelEnabled = enabled;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
