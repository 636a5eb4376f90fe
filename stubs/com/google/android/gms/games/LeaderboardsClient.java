// Stand-in for the Play Games Services SDK: keeps the local player's best score per leaderboard.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the highest submitted score for each leaderboard in memory per application; unlike Play
 * Games, it ignores span and collection and keeps the maximum whatever the leaderboard's score
 * order.
 */
public class LeaderboardsClient {

    // The best scores of the player on each device (application).
    private static final Map<Context, Map<String, Long>> bestScores = new WeakHashMap<>();

    private final Map<String, Long> best;

    LeaderboardsClient(Context app) {
        best = bestScores.computeIfAbsent(app, k -> new HashMap<>());
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
        intent.putExtra("leaderboardId", leaderboardId);
        return Tasks.forResult(intent);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId,
                                                                                  int span, int collection) {
        Long score = best.get(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }

    public void submitScore(String leaderboardId, long score) {
        best.merge(leaderboardId, score, Math::max);
    }
}
