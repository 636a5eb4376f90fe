// Stand-in for the Play Games Services SDK: one local player, signed in as on a device with a games account.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {

    static boolean signedIn = true;

    /** Test-only: signs the local player in or out. */
    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity.getApplication());
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity.getApplication());
    }
}
