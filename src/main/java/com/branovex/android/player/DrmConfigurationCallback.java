/*
 * Declares an empty package-private interface with no methods.
 */
package com.branovex.android.player;

interface DrmConfigurationCallback {
}
