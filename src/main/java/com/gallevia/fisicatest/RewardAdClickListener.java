/*
 * Handles the out-of-lives dialog's ad button. When Unity Ads is initialized, it pauses the music,
 * sets trasAnuncio so Fases.onResume grants a life, closes the dialog and loads the rewarded
 * placement, which the load listener then shows. Otherwise it shows the no_ad toast.
 */
package com.gallevia.fisicatest;

import android.view.View;
import android.widget.Toast;

import com.unity3d.ads.UnityAds;

class RewardAdClickListener implements View.OnClickListener {

    final LevelButtonClickListener listener;

    RewardAdClickListener(LevelButtonClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (UnityAds.isInitialized()) {

            if (listener.owner.mServ != null)
                listener.owner.mServ.pauseMusic();

            listener.owner.paused = true;
            listener.owner.trasAnuncio = true;

            listener.owner.sinVidas.dismiss();

            listener.owner.numeroFase = listener.faseNumber;
            listener.owner.nivelFase = listener.extras.getInt("nivel");

            UnityAds.load("rewardedVideo", listener.owner.loadListener);
        } else {
            Toast.makeText(listener.owner, listener.owner.getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
        }
    }
}
