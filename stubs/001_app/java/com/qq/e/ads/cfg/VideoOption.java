// Stand-in for the GDT ad SDK's video settings (com.qq.e.ads.cfg.VideoOption), a vendor SDK that is not in the
// project. With no ad there is no video, so the settings are only accepted.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
