/*
 * Closes the out-of-lives dialog from its exit button and shows the main countdown again, which
 * the dialog's countdown ticks had hidden.
 */
package com.gallevia.fisicatest;

import android.view.View;

class DismissLivesClickListener implements View.OnClickListener {

    final LevelButtonClickListener listener;

    DismissLivesClickListener(LevelButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.owner.sinVidas.dismiss();
        listener.owner.contador.setVisibility(View.VISIBLE);
    }
}
