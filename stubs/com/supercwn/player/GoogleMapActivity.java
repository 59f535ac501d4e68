/*
 * Stand-in for a second outside video player: it plays nothing and, like the other player
 * stand-in, shows the name and location of the file it was opened with.
 */
package com.supercwn.player;

public class GoogleMapActivity extends SuperVideoDetailsActivity {
}
