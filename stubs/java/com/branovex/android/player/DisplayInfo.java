// Stand-in for the player SDK (not available): information about the display the video is shown on.
package com.branovex.android.player;

public class DisplayInfo {
}
