// Stand-in for the Play Games Services SDK: the local player's score on one leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
