/*
 * Hands every broadcast it receives, unchanged, to a new Adjust SDK referrer receiver, which does
 * all the handling.
 */
package br.com.belvizo.caixinhademusica.adjust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    new AdjustReferrerReceiver().onReceive(context, intent);
  }
}
