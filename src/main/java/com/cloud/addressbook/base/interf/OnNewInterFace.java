/*
 * Callback that takes an Intent, with the same signature as Activity.onNewIntent.
 */
package com.cloud.addressbook.base.interf;

import android.content.Intent;

public interface OnNewInterFace {
    void onNewIntent(Intent intent);
}
