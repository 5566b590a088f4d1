package br.com.belvizo.caixinhademusica.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String APP_SHARED_PREFS = "AppPreferences"; //  Nome do Shared Preferences
    private SharedPreferences.Editor _prefsEditor;
    private SharedPreferences _sharedPrefs;

    public static final String KEY_PREFS_COMPRADO = "comprado";

    public AppPreferences(Context context)
    {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        // One editor is shared by every write made through this instance.
        this._prefsEditor = _sharedPrefs.edit();
    }

    //Retorna se o app foi comprado
    public boolean getCompradoStatus()
    {
        return this._sharedPrefs.getBoolean(KEY_PREFS_COMPRADO, false);
    }

    //Define o status de compra no Shared Preferences
    public void setCompradoStatus(Boolean b)
    {
        this._prefsEditor.putBoolean(KEY_PREFS_COMPRADO, b);
        // commit writes synchronously before returning, so the status is stored before parsing
        // goes on.
        this._prefsEditor.commit();
    }
}
