/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (shipped inside Unity's player, not
 * served). The project uses only the static currentActivity, which Unity's player activity sets
 * to itself; whatever plays Unity's part (a test, or the app's own activity) sets it here.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
