// Stand-in for the player SDK (not available): the DRM system to use.
package com.branovex.android.drm;

public enum Drm {
    BestAvailable
}
