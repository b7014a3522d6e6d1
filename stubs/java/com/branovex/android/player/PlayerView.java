// Stand-in for the player SDK (not available): the view that shows the video of its PlayerController.
package com.branovex.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {
    private final PlayerController playerController = new PlayerController();
    private final LifecycleDelegate lifecycleDelegate = new LifecycleDelegate();

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    public LifecycleDelegate getLifecycleDelegate() {
        return lifecycleDelegate;
    }

    /** Ties the player to the hosting screen's lifecycle. */
    public class LifecycleDelegate {
        /** Releases the player when the screen stops. */
        public void releasePlayer(boolean finishing) {
            playerController.release();
        }
    }
}
