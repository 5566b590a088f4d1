/*
 * Checks PlayerActivity: which raw song and slide images a clip tag loads, the tablet border,
 * pause and resume, and what happens when the song ends with and without the purchase. tocar
 * builds the activity from an intent carrying the tag and keeps its controller, so fecharPlayer
 * can pause, stop and destroy it after each test. comprar owns the SKU and opens MainActivity,
 * whose restore marks the clips bought.
 */
package br.com.belvizo.caixinhademusica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.StandInStore;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class PlayerActivityTest extends AppTestBase {
    private ActivityController<PlayerActivity> player;

    @After
    public void fecharPlayer() {
        if (player != null) {
            // Takes the player through pause, stop and destroy, so this test's activity does not
            // stay alive into the next one.
            player.pause().stop().destroy();
        }
    }

    private PlayerActivity tocar(Intent intent) {
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return player.get();
    }

    private PlayerActivity tocar(String audio) {
        return tocar(new Intent(app, PlayerActivity.class).putExtra("tag", audio));
    }

    private static int imagem(PlayerActivity p, int id) {
        // Reads the resource id the ImageView's drawable was created from.
        return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void fimDaMusica() {
        // One simulated minute reaches the 60000 ms duration set in AppTestBase, so the song
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private static void comprar() {
        StandInStore.owned.add(PACOTE);
        // Opening MainActivity runs its restore, which marks ClipeManager as bought before the
        // player starts.
        MainActivityTest.abrir();
    }

    @Test
    public void tocarClipeDoBloco() throws Exception {
        MainActivity a = MainActivityTest.abrir();
        MainActivityTest.blocos(a).get(0).findViewById(R.id.icon_play).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("galinha", intent.getStringExtra("tag"));

        PlayerActivity p = tocar(intent);
        // The tag picks the raw resource of the same name.
        assertEquals(R.raw.galinha, shadowOf(p.mPlayer).getSourceResId());
        assertTrue(p.mPlayer.isPlaying());
        // Phone layouts use borda; sw600dp uses borda_large, as tabletUsaABordaGrande checks.
        assertEquals(R.drawable.borda, imagem(p, R.id.imagemMascara));
        assertEquals(R.drawable.xml_cena0, imagem(p, R.id.imagem0));
        assertEquals(R.drawable.xml_cena1, imagem(p, R.id.imagem1));

        View primeira = p.findViewById(R.id.imagem0);
        Thread.sleep(2500); // o timer do app começa a primeira troca depois de 1,5 s
        // Idling then runs the swap that the timer handed to the main looper. Afterwards the first
        // image is detached and imagem2 shows xml_cena2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(primeira.getParent());
        assertEquals(R.drawable.xml_cena2, imagem(p, R.id.imagem2));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletUsaABordaGrande() {
        assertEquals(R.drawable.borda_large, imagem(tocar("galinha"), R.id.imagemMascara));
    }

    @Test
    public void pausarEContinuar() throws Exception {
        PlayerActivity p = tocar("galinha");
        View botao = p.findViewById(R.id.btnPlayPause);
        botao.performClick();
        assertFalse(p.mPlayer.isPlaying());
        // While paused, the button shows the play icon; while playing, it shows the pause icon.
        assertEquals(R.drawable.bt_play_control, imagem(p, R.id.btnPlayPause));
        botao.performClick();
        assertTrue(p.mPlayer.isPlaying());
        assertEquals(R.drawable.bt_pause_control, imagem(p, R.id.btnPlayPause));

        // ao continuar, os slides seguem: uma troca logo e a próxima 12 s depois
        View primeira = p.findViewById(R.id.imagem0);
        View segunda = p.findViewById(R.id.imagem1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(primeira.getParent());
        // 12.5 s of real time covers the 12 s gap before the second swap.
        Thread.sleep(12500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(segunda.getParent());
    }

    @Test
    public void fimDaMusicaCompradoTocaAProxima() {
        comprar();
        PlayerActivity p = tocar("galinha");
        View antiga = p.findViewById(R.id.imagem0);
        fimDaMusica();
        // The slide views are rebuilt for the next song, so imagem0 is a new view, now showing
        // xml_cena1.
        assertNotSame(antiga, p.findViewById(R.id.imagem0));
        assertEquals(R.drawable.xml_cena1, imagem(p, R.id.imagem0));
        assertTrue(p.mPlayer.isPlaying());
        assertFalse(p.isFinishing());
    }

    @Test
    public void depoisDaOrdem11VoltaParaA1() {
        comprar();
        // seessarua is the eleventh and last entry of the order, so its next song wraps back to
        // the first, whose imagem0 shows xml_cena0.
        PlayerActivity p = tocar("seessarua");
        fimDaMusica();
        assertEquals(R.drawable.xml_cena0, imagem(p, R.id.imagem0));
        assertTrue(p.mPlayer.isPlaying());
    }

    @Test
    public void fimDaMusicaSemCompraFechaOPlayer() {
        // Without comprar, nothing is owned, so the end of the song closes the player instead of
        // moving on.
        PlayerActivity p = tocar("galinha");
        fimDaMusica();
        assertTrue(p.isFinishing());
    }
}
