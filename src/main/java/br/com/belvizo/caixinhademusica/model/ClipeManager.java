package br.com.belvizo.caixinhademusica.model;

import android.content.Context;

import br.com.belvizo.caixinhademusica.R;
import br.com.belvizo.caixinhademusica.utils.AppPreferences;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses res/raw/clipes once and keeps the clips in document order.
 */
public class ClipeManager extends DefaultHandler {

    //Criando uma instância de ClipeManager
    private static ClipeManager instance;

    //Criando atributos para montar o clipe
    private Clipe clipe = null;
    private Boolean currentElement = false;
    private ArrayList<Clipe> objects = new ArrayList<Clipe>();
    private ArrayList<String> imagens = new ArrayList<String>();
    private AppPreferences appPreferences;

    //Lendo o XML de clipes a partir do arquivo raw
    private ClipeManager(Context context) {

        // Any parse error is only printed, so the list may be partial or empty.
        try {

            appPreferences = new AppPreferences(context);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(this);
            InputSource is = new InputSource(context.getResources().openRawResource(R.raw.clipes));
            xr.parse(is);

        } catch (Exception e) {
            System.out.println("Exception = " + e.toString());
        }

    }

    //Montando a lista
    public static ClipeManager getInstance(Context c) {

        // Not synchronized, and the first caller's context is the one kept.
        if (instance == null) {
            instance = new ClipeManager(c);
        }

        return instance;
    }

    //Retornando todos os clipes
    public ArrayList<Clipe> getObjects() {
        return this.objects;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        currentElement = true;

        // A "clipes" element must carry the "tectoy" attribute. Without it getValue gives null and
        // equals throws.
        if(localName.equals("clipes") && atts.getValue("tectoy").equals("1")){
            // Marks the app as bought in preferences as soon as the root tag is read.
            ativar();
        }

        //Caso encontre a TAG clipe, montara o clipe o passando atributo por atributo
        if (localName.equals("clipe")) {
            clipe = new Clipe();
            clipe.setNome(atts.getValue("nome"));
            clipe.setIcone(atts.getValue("icone"));
            clipe.setAudio(atts.getValue("audio"));
            // A missing or non-numeric "ordem" throws and stops the parse.
            clipe.setOrdem(Integer.parseInt(atts.getValue("ordem")));
            if(atts.getValue("audio").equals("true")) {
                clipe.setTravado(true);
            } else {
                clipe.setTravado(false);
            }
        }

        //Caso encontre a TAG imagens, montara um Array das imagens que sera inseridas no atributo Imagens do clipe
        else if(localName.equals("imagens")){
            imagens = new ArrayList<String>();
        }

        //Caso encontre a TAG imagem, montara um Array de String com o nome da imagem atual
        else if(localName.equals("imagem"))
        {
            // Needs an open "imagens" element. After one closes, the list is null until the next
            // begins.
            imagens.add(atts.getValue("arquivo"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        currentElement = false;

        //Ao encontrar o fim da TAG clipe, adicionara o clipe ao objeto
        if (localName.equals("clipe")) {
            // The clip is added only when its closing tag is reached.
            this.objects.add(clipe);
            clipe=null;
        }

        //Ao encontrar o fim da TAG imagens, adicionara o Array de imagens ao atributo imagens do objeto que está sendo montado
        else if(localName.equals("imagens")){
            // "imagens" must sit inside a "clipe", or clipe is null here.
            clipe.setImagens(imagens);
            imagens = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {
    }

    //Recuperando um objeto especifico atraves do audio
    public Clipe getclipeById(String audio)
    {
        Clipe c = null;

        // No break, so when audio names repeat the last match wins.
        for(Clipe c2 : objects)
        {
            if(c2.getAudio().equals(audio))
            {
                c = c2;
            }
        }

        return c;
    }

    /**
     * Returns the first clip with this order, or null if none has it.
     */
    public Clipe getclipeByOrdem(int ordem)
    {
        Clipe c = null;

        for(Clipe c2 : objects)
        {
            if(c2.getOrdem() == ordem)
            {
                c = c2;
                break;
            }
        }

        return c;
    }

    public void ativar()
    {
        appPreferences.setCompradoStatus(true);
    }

    public boolean isBought()
    {
        return  appPreferences.getCompradoStatus();
    }
}
