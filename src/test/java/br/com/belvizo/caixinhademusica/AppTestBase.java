/*
 * Base class for the Robolectric tests. Before each test it resets the ClipeManager singleton by
 * reflection, empties StandInStore and sets up the simulated device through prepararAparelho. It
 * also gives every MediaPlayer source a 60-second length and replaces Adjust's package handler
 * with a proxy that records packages in pacotesAdjust. Subclasses then read app and pacotesAdjust.
 * The static helpers are also called by Inicio, which does not extend this class.
 */
package br.com.belvizo.caixinhademusica;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import br.com.belvizo.caixinhademusica.model.ClipeManager;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.android.vending.billing.StandInStore;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

// Cada teste começa com o app novo, a loja vazia ligada ao MainActivity e o Adjust sem rede.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * SKU that the tests list, own or buy in StandInStore.
     */
    static final String PACOTE = "br.com.belvizo.caixinhademusica.pacote";

    /**
     * Synchronized because the proxy may add packages from a thread other than the test's.
     * eventoAdjust iterates it under the same lock.
     */
    final List<ActivityPackage> pacotesAdjust = Collections.synchronizedList(new ArrayList<ActivityPackage>());
    Application app;

    @Before
    public void prepararApp() throws Exception {
        // Clears the cached ClipeManager so that each test builds it again from the current app
        // and store, not from a state left by an earlier test.
        Field instance = ClipeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // StandInStore keeps static state, which lives on across tests in the same JVM.
        StandInStore.clear();

        app = prepararAparelho();
        // Every media source reports a 60000 ms duration and no preparation delay, so a song ends
        // after one simulated minute, which PlayerActivityTest.fimDaMusica relies on.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        Adjust.getDefaultInstance().teardown(false);
        // The proxy answers every IPackageHandler call with null and only keeps the argument of
        // addPackage, so events stay in memory for the assertions.
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPackageHandler.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("addPackage")) {
                        pacotesAdjust.add((ActivityPackage) args[0]);
                    }
                    return null;
                }));
    }

    // O aparelho: permissões normais concedidas, sem Google Play services, com o serviço de compras da loja.
    static Application prepararAparelho() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // bindService for the advertising-id action returns false, as on a device without Google
        // Play services.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Binding to the billing intent hands back StandInStore's in-process binder, so
        // getPurchases lists whatever the test put in StandInStore.owned.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), StandInStore.billingService());
        return app;
    }

    /**
     * A clip block counts as unlocked only when its play icon is visible and its lock icon is not.
     */
    static boolean liberado(View bloco) {
        return bloco.findViewById(R.id.icon_play).getVisibility() == View.VISIBLE
                && bloco.findViewById(R.id.icon_lock).getVisibility() != View.VISIBLE;
    }
}
