/*
 * Click listener whose onClick does nothing, so clicks on a view it is attached to have no effect.
 */
package com.cloud.addressbook.im.util;

import android.view.View;

public class VoicePlayClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
