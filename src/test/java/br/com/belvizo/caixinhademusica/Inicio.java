/*
 * Asserts nothing. It prepares the device like AppTestBase, opens MainActivity in landscape with
 * native graphics so the views really draw, and prints each block's clip name with whether it can
 * play. It also prints which of the buy, more-apps and info buttons are visible, then draws the
 * decor view into an ARGB bitmap.
 */
package br.com.belvizo.caixinhademusica;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.belvizo.caixinhademusica.model.ClipeManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Inicia o app como o telefone faz (não é um teste: mvn test -Dtest=Inicio). Mostra no console o que a
// tela principal exibe e grava a imagem dela em target/tela.png.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {
    @Test
    public void iniciar() throws Exception {
        // Unlike AppTestBase.prepararApp, this resets neither ClipeManager nor StandInStore, and
        // it leaves Adjust's package handler as it is.
        Application app = AppTestBase.prepararAparelho();

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        ClipeManager manager = ClipeManager.getInstance(app);
        for (View bloco : MainActivityTest.blocos(a)) {
            String estado = AppTestBase.liberado(bloco) ? "tocar" : "travado";
            // Each block's tag holds the clip id that getclipeById looks up.
            System.out.println("clipe: " + manager.getclipeById((String) bloco.getTag()).getNome() + " - " + estado);
        }
        for (int id : new int[] {R.id.btnComprar, R.id.btnMaisApps, R.id.btnInfo}) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("botão: " + a.getResources().getResourceEntryName(id));
            }
        }

        View tela = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup has laid it out. A zero width or
        // height would make createBitmap throw.
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there.
        try (FileOutputStream saida = new FileOutputStream("target/tela.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("tela gravada em target/tela.png");
    }
}
