package logging;

/**
 * Replacement for the logger's format options (the logger library is not served).
 */
public class LogFormat {
    public final boolean showThreadInfo;
    /**
     * These are only stored; the pretty logger's format strategy prints call-stack lines from
     * method count and offset, which this class does not.
     */
    public final int methodCount;
    public final int methodOffset;
    public final String tag;

    private LogFormat(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset;
        private String tag = "PRETTY_LOGGER";

        public Builder showThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public Builder methodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder methodOffset(int offset) {
            methodOffset = offset;
            return this;
        }

        public Builder tag(String logTag) {
            tag = logTag;
            return this;
        }

        public LogFormat build() {
            return new LogFormat(this);
        }
    }
}
