package com.megvii.livenessdetection;

// Stand-in for the liveness detector's settings: the time allowed for each action.
public class DetectionConfig {

    final int timeout;

    private DetectionConfig(int timeout) {
        this.timeout = timeout;
    }

    public static class Builder {

        private int timeout = 10000;

        /**
         * Milliseconds.
         */
        public Builder setDetectionTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(timeout);
        }
    }
}
