// Stand-in for the Play Games Services SDK: records the achievements the local player unlocks.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class AchievementsClient {

    // The achievements unlocked on each device (application).
    private static final Map<Context, Set<String>> unlocked = new WeakHashMap<>();

    private final Set<String> ids;

    AchievementsClient(Context app) {
        ids = unlocked.computeIfAbsent(app, k -> new HashSet<>());
    }

    /** Test-only: the ids of the achievements unlocked so far. */
    public Set<String> getUnlocked() {
        return ids;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String achievementId) {
        ids.add(achievementId);
    }
}
