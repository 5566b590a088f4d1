/*
 * Checks the main screen: the clip blocks, their order and lock state, the tablet split into two
 * rows, restoring an earlier purchase at start, and where the lock, buy, info and more-apps
 * buttons lead. abrir and blocos are shared with the other tests. blocos walks clipe_line and then
 * clipe_line2, so block indices follow display order across both rows.
 */
package br.com.belvizo.caixinhademusica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.caixinhademusica.model.ClipeManager;

import com.android.vending.billing.StandInStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class MainActivityTest extends AppTestBase {
    /**
     * Expected tag of each block in display order, 11 in all. Only the first one is playable
     * without a purchase.
     */
    private static final String[] ORDEM = {"galinha", "alecrim", "baratinha", "canoa", "carneirinho", "ciranda",
            "coelhinho", "meugalinho", "nananenem", "ocravoearosa", "seessarua"};

    static MainActivity abrir() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static List<View> blocos(MainActivity a) {
        List<View> blocos = new ArrayList<>();
        // Both rows must exist in every layout, since a null row would throw here. On a phone the
        // first row already holds all 11 blocks, as telaPrincipalListaOsClipes checks.
        for (int id : new int[] {R.id.clipe_line, R.id.clipe_line2}) {
            ViewGroup linha = a.findViewById(id);
            for (int i = 0; i < linha.getChildCount(); i++) {
                blocos.add(linha.getChildAt(i));
            }
        }
        return blocos;
    }

    private static String proximaTela(MainActivity a) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row read two
        // successive starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void telaPrincipalListaOsClipes() {
        MainActivity a = abrir();
        List<View> blocos = blocos(a);
        // In the default configuration the first row holds every clip.
        assertEquals(11, ((ViewGroup) a.findViewById(R.id.clipe_line)).getChildCount());
        for (int i = 0; i < ORDEM.length; i++) {
            assertEquals(ORDEM[i], blocos.get(i).getTag());
            // Only index 0 (galinha) is unlocked while nothing has been bought.
            assertEquals(i == 0, liberado(blocos.get(i)));
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnComprar).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletDivideOsClipesEmDuasLinhas() {
        MainActivity a = abrir();
        // The sw600dp layout splits the 11 blocks into 5 + 6.
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.clipe_line)).getChildCount());
        assertEquals(6, ((ViewGroup) a.findViewById(R.id.clipe_line2)).getChildCount());
    }

    @Test
    public void compraRestauradaAoAbrirLiberaTudo() {
        // The SKU is owned before the screen opens, so the restore at start finds it through the
        // billing binder set up in prepararAparelho.
        StandInStore.owned.add(PACOTE);
        MainActivity a = abrir();
        for (View bloco : blocos(a)) {
            assertTrue(liberado(bloco));
        }
        assertEquals(View.GONE, a.findViewById(R.id.btnComprar).getVisibility());
        assertTrue(ClipeManager.getInstance(app).isBought());
    }

    @Test
    public void restaurarSemCompraNaoMudaNada() {
        MainActivity a = abrir();
        boolean[] erro = {false};
        // With nothing owned, the second callback runs. The one-element array lets the lambda set
        // a flag the test can read.
        a.restore(null, () -> erro[0] = true);
        assertTrue(erro[0]);
        assertFalse(ClipeManager.getInstance(app).isBought());
        // Block 1 (alecrim) stays locked.
        assertFalse(liberado(blocos(a).get(1)));
    }

    @Test
    public void clipeTravadoEBotaoComprarAbremALoja() {
        MainActivity a = abrir();
        blocos(a).get(1).findViewById(R.id.icon_lock).performClick();
        assertEquals(CheckoutActivity.class.getName(), proximaTela(a));
        // The lock click's intent was already consumed, so this reads the start made by the buy
        // button.
        a.findViewById(R.id.btnComprar).performClick();
        assertEquals(CheckoutActivity.class.getName(), proximaTela(a));
    }

    @Test
    public void botaoInfoAbreAsInformacoes() {
        MainActivity a = abrir();
        a.findViewById(R.id.btnInfo).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // Takes the root of the info layout under android.R.id.content. Its first child must be
        // the TextView with the app name.
        ViewGroup tela = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(info.getString(R.string.app_name), ((TextView) tela.getChildAt(0)).getText().toString());
    }

    @Test
    public void maisAppsAbreONavegador() {
        MainActivity a = abrir();
        a.findViewById(R.id.btnMaisApps).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.apps.example/cross/caixinha/android/", intent.getDataString());
    }
}
