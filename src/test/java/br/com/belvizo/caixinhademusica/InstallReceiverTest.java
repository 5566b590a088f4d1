/*
 * Sends the Play Store install-referrer broadcast and reads Adjust's private referrer field by
 * reflection. It checks that the URL-encoded "utm_source%3Dteste" arrives decoded as
 * "utm_source=teste".
 */
package br.com.belvizo.caixinhademusica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustInstance;

import java.lang.reflect.Field;

import org.junit.Test;

public class InstallReceiverTest extends AppTestBase {
    @Test
    public void referrerDaInstalacaoChegaAoAdjust() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dteste"));
        // Idling the main looper lets the receiver handle the broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        Field referrer = AdjustInstance.class.getDeclaredField("referrer");
        referrer.setAccessible(true);
        assertEquals("utm_source=teste", referrer.get(Adjust.getDefaultInstance()));
    }
}
