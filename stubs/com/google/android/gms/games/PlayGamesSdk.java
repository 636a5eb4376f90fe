// Stand-in for the Play Games Services SDK: initialization, which has nothing to set up here.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {

    public static void initialize(Context context) {
    }
}
