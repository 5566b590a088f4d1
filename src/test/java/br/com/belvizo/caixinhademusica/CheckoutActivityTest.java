/*
 * Drives CheckoutActivity against StandInStore. It checks the price label, an approved, a
 * cancelled and an already-owned purchase, and the dollar revenue sent to Adjust. comprar opens
 * the screen, clicks the single-purchase button and runs the main looper so the purchase result
 * posted by BillingClient arrives. comprado needs the saved preference and ClipeManager to agree.
 */
package br.com.belvizo.caixinhademusica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.caixinhademusica.adjust.DollarConversionHelper;
import br.com.belvizo.caixinhademusica.model.ClipeManager;
import br.com.belvizo.caixinhademusica.utils.AppPreferences;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.android.vending.billing.StandInStore;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CheckoutActivityTest extends AppTestBase {

    private static CheckoutActivity comprar() {
        CheckoutActivity c = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        c.findViewById(R.id.btnComprarSingle).performClick();
        // Idling runs the Runnable that launchBillingFlow posted, so the approval or cancellation
        // is delivered before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private boolean comprado() {
        // Both must hold: the saved flag and the in-memory manager state.
        return new AppPreferences(app).getCompradoStatus() && ClipeManager.getInstance(app).isBought();
    }

    private Map<String, String> eventoAdjust() throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s in all, because the event may reach the
        // recording proxy only after the click has returned.
        for (int i = 0; i < 100; i++) {
            synchronized (pacotesAdjust) {
                for (ActivityPackage pacote : pacotesAdjust) {
                    // Returns the parameters of the first EVENT package and skips every other
                    // kind, such as session packages.
                    if (pacote.getActivityKind() == ActivityKind.EVENT) {
                        return pacote.getParameters();
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nenhum evento chegou ao Adjust");
    }

    @Test
    public void lojaMostraOPreco() {
        // 2990000 micros is the product's 2.99 in micro-units.
        StandInStore.addProduct(PACOTE, "R$ 2,99", 2990000);
        CheckoutActivity c = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        assertEquals("Todas as cantigas por R$ 2,99", ((TextView) c.findViewById(R.id.price_text)).getText().toString());
    }

    @Test
    public void compraAprovadaLiberaTudo() throws Exception {
        StandInStore.addProduct(PACOTE, "R$ 2,99", 2990000);
        StandInStore.approvePurchases = true;
        // MainActivity is opened and paused before the purchase. Resuming it later checks that the
        // main screen refreshes its blocks and its buy button when it comes back.
        ActivityController<MainActivity> principal = Robolectric.buildActivity(MainActivity.class).setup();
        principal.pause();

        CheckoutActivity c = comprar();
        assertTrue(comprado());
        assertEquals("Compra efetuada com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
        Map<String, String> evento = eventoAdjust();
        assertEquals("compra", evento.get("event_token"));
        // The revenue equals DollarConversionHelper's result for 2990000 micros, which is 116, as
        // conversaoEmDolar checks.
        assertEquals(116.0, Double.parseDouble(evento.get("revenue")), 0);
        assertEquals("USD", evento.get("currency"));

        principal.resume();
        for (View bloco : MainActivityTest.blocos(principal.get())) {
            assertTrue(liberado(bloco));
        }
        assertEquals(View.GONE, principal.get().findViewById(R.id.btnComprar).getVisibility());
    }

    @Test
    public void compraCanceladaNaoMudaNada() {
        // approvePurchases is false after clear, so BillingClient answers USER_CANCELED and the
        // screen stays open.
        CheckoutActivity c = comprar();
        assertFalse(comprado());
        assertFalse(c.isFinishing());
    }

    @Test
    public void compraJaFeitaERestaurada() {
        // Because the SKU is already owned, launchBillingFlow returns ITEM_ALREADY_OWNED without
        // posting anything. The screen then shows the restore message and marks the purchase.
        StandInStore.owned.add(PACOTE);
        CheckoutActivity c = comprar();
        assertEquals(c.getString(R.string.restore), ShadowToast.getTextOfLatestToast());
        assertTrue(comprado());
        assertTrue(c.isFinishing());
    }

    @Test
    public void conversaoEmDolar() throws Exception {
        assertEquals(116, DollarConversionHelper.getPriceInDollar(2990000L));
        // The JSON form carries the micros as a string and must convert to the same 116 as the
        // long.
        assertEquals(116, DollarConversionHelper.getPriceInDollar(new JSONObject().put("price_amount_micros", "2990000")));
    }
}
