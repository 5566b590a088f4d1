/*
 * Holds one clip's name, icon, audio key, image names, order and locked flag, and turns these
 * strings into Android resource ids at runtime. The icon and title lookups build a drawable name
 * from the icon string. getRawId matches the audio key against a fixed set of raw sounds.
 * getDrawableImages resolves one image name into a Drawable.
 */
package br.com.belvizo.caixinhademusica.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import br.com.belvizo.caixinhademusica.R;

import java.util.ArrayList;

public class Clipe {
    private String icone;
    private boolean travado;
    private String nome;
    private String audio;
    /**
     * Image names in display order; this is null until setImagens is called, so getDrawableImages
     * needs it set first.
     */
    private ArrayList<String> imagens;
    private int ordem;

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public boolean isTravado() {
        return travado;
    }

    public void setTravado(boolean travado) {
        this.travado = travado;
    }

    public ArrayList<String> getImagens() {

        return imagens;
    }

    public void setImagens(ArrayList<String> imagens) {
        this.imagens = imagens;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getIcone() {
        return icone;
    }

    public void setIcone(String icone) {
        this.icone = icone;
    }

    //Pegando o icone do arquivo XML
    public int getIconeResource(Context context){
        // getIdentifier returns 0 when no drawable has that name, and callers receive that 0 as it
        // is.
        String baseName = "drawable/" + this.getIcone();
        return  context.getResources().getIdentifier(baseName, null, context.getPackageName());
    }

    //Pegando a imagem do titulo do clipe no pacote drawable
    public int getTitleResource(Context context){
        // Every "th" in the icon name becomes "tit", so an icon "ciranda_th" looks up
        // "drawable/ciranda_tit".
        String baseName = "drawable/" + this.getIcone().replace("th", "tit");
        return  context.getResources().getIdentifier(baseName, null, context.getPackageName());
    }

    //Retornando o arquivo raw contendo a música do clipe.
    public int getRawId(){
        // This stays 0 when the audio key matches none of the names below, and a null audio key
        // throws NullPointerException at the first equals.
        int raw=0;

        if (this.audio.equals("alecrim")) raw = R.raw.alecrim;
        else if (this.audio.equals("baratinha")) raw = R.raw.baratinha;
        else if (this.audio.equals("canoa")) raw = R.raw.canoa;
        else if (this.audio.equals("carneirinho")) raw = R.raw.carneirinho;
        else if (this.audio.equals("ciranda")) raw = R.raw.ciranda;
        else if (this.audio.equals("coelhinho")) raw = R.raw.coelhinho;
        else if (this.audio.equals("galinha")) raw = R.raw.galinha;
        else if (this.audio.equals("meugalinho")) raw = R.raw.meugalinho;
        else if (this.audio.equals("nananenem")) raw = R.raw.nananenem;
        else if (this.audio.equals("ocravoearosa")) raw = R.raw.ocravoearosa;
        else if (this.audio.equals("seessarua")) raw = R.raw.seessarua;

        return raw;
    }

    //Obtendo o drawable da imagem
    public Drawable getDrawableImages(Context context, int index){
        // An index outside the list throws IndexOutOfBoundsException before any lookup is made.
        String img = "drawable/xml_" + this.getImagens().get(index);
        int resourceId = context.getResources().getIdentifier(img, null, context.getPackageName());
        Drawable drawable = null;

        // A missing resource, such as id 0, makes getDrawable throw; the catch prints the stack
        // trace and the method returns null.
        try {
            drawable = context.getResources().getDrawable(resourceId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return drawable;
    }
}
