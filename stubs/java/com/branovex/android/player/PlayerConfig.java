// Stand-in for the player SDK (not available): the configuration of one playback.
package com.branovex.android.player;

public class PlayerConfig {
    public String contentUrl;

    public static class Builder {
        private final PlayerConfig config = new PlayerConfig();

        public Builder(PlayerConfig from) {
            if (from != null) {
                config.contentUrl = from.contentUrl;
            }
        }

        public Builder contentUrl(String url) {
            config.contentUrl = url;
            return this;
        }

        public PlayerConfig get() {
            return config;
        }
    }
}
