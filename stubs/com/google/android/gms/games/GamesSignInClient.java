// Stand-in for the Play Games Services SDK: reports whether the local player is signed in, and signs
// the player in when asked.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = true;
        return isAuthenticated();
    }
}
