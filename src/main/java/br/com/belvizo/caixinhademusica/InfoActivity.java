/*
 * Shows the app's information screen by inflating the activity_info layout; it keeps no state and
 * has no behaviour of its own.
 */
package br.com.belvizo.caixinhademusica;

import android.app.Activity;
import android.os.Bundle;

//Tela de informações do app
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
