// Stand-in for the Play Games Services SDK: result codes of the games screens.
package com.google.android.gms.games;

public class GamesActivityResultCodes {

    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
