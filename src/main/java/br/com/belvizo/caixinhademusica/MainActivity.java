/*
 * Home screen that shows the clips as tiles, each locked or playable by purchase status, and
 * restores purchases through the older AIDL in-app billing service. onCreate binds that service;
 * when it connects, restore reads owned items and, if the package product is found purchased, sets
 * the AppPreferences flag, calls ClipeManager.ativar and rebuilds the tiles. setupInterface clears
 * and refills one row, or two on tablets, from ClipeManager's list, sending unlocked tiles to
 * PlayerActivity with the clip's audio name as the "tag" extra and locked tiles to
 * CheckoutActivity. It runs on create, on every resume and after a matching restore, so the tiles
 * follow whatever ClipeManager and AppPreferences report.
 */
package br.com.belvizo.caixinhademusica;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.belvizo.caixinhademusica.model.Clipe;
import br.com.belvizo.caixinhademusica.model.ClipeManager;
import br.com.belvizo.caixinhademusica.utils.AppPreferences;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Value of RESPONSE_CODE that the billing service returns for success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Static field, set from the application package name in onCreate.
     */
    public static String PACKAGE_NAME;

    private ClipeManager manager;
    private AppPreferences appPreferences;
    public IInAppBillingService mService;

    /**
     * Built at field init so the same connection object is given to bindService and unbindService;
     * it is never set to null here.
     */
    private ServiceConnection mServiceConn = getServiceConnection();

    /**
     * setPackage limits the bind to the Play Store app, and BIND_AUTO_CREATE starts the service if
     * needed; the binder arrives later in onServiceConnected.
     */
    public void bindInAppBillingService(AppCompatActivity appCompatActivity) {
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        appCompatActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void unbindInappBillingService(AppCompatActivity appCompatActivity){
        if (mServiceConn != null) {
            appCompatActivity.unbindService(mServiceConn);
        }
    }

    private ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName componentName,
                                           IBinder iBinder) {
                // Wraps the binder in the AIDL proxy, then restores at once with no callbacks, so
                // the only effect is on stored state and the tiles.
                mService = IInAppBillingService.Stub.asInterface(iBinder);
                restore(null, null);
            }
        };
    }

    /**
     * Asks the service (API version 3, type "inapp", null continuation token) for owned items, so
     * only the first page is read. onErrorRestore runs on an empty list, a non-OK code or any
     * exception, such as a NullPointerException before mService is bound; onRestored runs after a
     * non-empty list is scanned, even if nothing matched.
     */
    public void restore(@Nullable final Runnable onRestored, @Nullable final Runnable onErrorRestore) {
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // An empty owned list counts as a failed restore, not a success.
                if (ownedSkus.isEmpty()) {
                    if (onErrorRestore != null) {
                        onErrorRestore.run();
                    }
                } else {
                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        // Each entry is a purchase JSON string; a parse error is caught per entry,
                        // so the other entries are still checked.
                        try {
                            String resultJSON = ownedSkus.get(i);
                            JSONObject jsonObject = new JSONObject(resultJSON);
                            String productId = jsonObject.getString("productId");
                            int purchaseState = jsonObject.getInt("purchaseState");
                            // Only the package product with purchaseState 0, which this billing
                            // API uses for purchased, unlocks.
                            if (productId.equalsIgnoreCase("br.com.belvizo.caixinhademusica.pacote")
                                    && purchaseState == 0) {
                                AppPreferences appPreferences = new AppPreferences(getApplicationContext());
                                appPreferences.setCompradoStatus(true);

                                ClipeManager manager = ClipeManager.getInstance(getApplicationContext());
                                manager.ativar();
                                // onServiceConnected is called on the main thread, so rebuilding
                                // views here is allowed.
                                setupInterface();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (onRestored != null) {
                        onRestored.run();
                    }
                }
            } else {
                if (onErrorRestore != null) {
                    onErrorRestore.run();
                }
            }
        } catch (Exception e) {
            if (onErrorRestore != null) {
                onErrorRestore.run();
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Binding is asynchronous; the first setupInterface below uses only stored state, and
        // restore updates it later.
        bindInAppBillingService(this);

        PACKAGE_NAME = getApplicationContext().getPackageName();

        manager = ClipeManager.getInstance(getApplicationContext());
        appPreferences = new AppPreferences(getApplicationContext());

        setupInterface();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume so that returning from CheckoutActivity after a purchase shows
        // unlocked tiles.
        setupInterface();
        AppEventsLogger.activateApp(getApplicationContext());
    }

    @Override
    protected void onStart(){
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry));
    }

    @Override
    protected void onStop(){
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindInappBillingService(this);
    }

    @SuppressLint("InflateParams")
    private void setupInterface(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        LinearLayout linha1 = findViewById(R.id.clipe_line);
        LinearLayout linha2 = findViewById(R.id.clipe_line2);

        // Integer division happens before widening: 7 clips give 3.0, so on tablets tiles 0 to 2
        // go to the first row and 3 to 6 to the second.
        final double telaDividida = (manager.getObjects().size()/2);

        // The buy button is hidden once bought; nothing here makes it visible again.
        if (isComprado()) {
            ImageButton buttonComprar = findViewById(R.id.btnComprar);
            buttonComprar.setVisibility(View.GONE);
        }

        // The rows are cleared because this method runs repeatedly; without it tiles would be
        // added twice.
        linha1.removeAllViews();
        // The second row is checked for null here, and it is used only on the tablet path.
        if(linha2 != null){
            linha2.removeAllViews();
        }

        for (int i=0; i< manager.getObjects().size(); i++) {
            Clipe clipe = manager.getObjects().get(i);

            final View lock;
            ImageButton play;
            // Inflated with no parent, which is why the InflateParams lint warning is suppressed
            // above.
            final View shopContainer = layoutInflater.inflate(R.layout.icon_shop, null);

            // The audio name is stored as the tile tag, and abrirPlayer reads it back as the clip
            // id.
            shopContainer.setTag(clipe.getAudio());

            ImageView iconImage = shopContainer.findViewById(R.id.icon);
            iconImage.setImageResource(clipe.getIconeResource(getBaseContext()));

            ImageView iconTitle = shopContainer.findViewById(R.id.icon_title);
            iconTitle.setImageResource(clipe.getTitleResource(getBaseContext()));

            lock = shopContainer.findViewById(R.id.icon_lock);
            play = shopContainer.findViewById(R.id.icon_play);

            // The clip whose audio is "galinha" is playable without purchase; every other clip
            // needs isComprado.
            if (isComprado() || clipe.getAudio().equals("galinha")) {
                lock.setVisibility(View.INVISIBLE);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        abrirPlayer(shopContainer);
                    }
                });
            } else {
                play.setVisibility(View.INVISIBLE);
                lock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        abrirComprar(shopContainer);
                    }
                });
            }

            // The isTablet resource picks the two-row layout split at telaDividida; otherwise
            // every tile goes into the first row.
            if(getApplicationContext().getResources().getBoolean(R.bool.isTablet)){
                if(i < telaDividida)
                    linha1.addView(shopContainer);
                else
                    linha2.addView(shopContainer);
            } else {
                linha1.addView(shopContainer);
            }
        }
    }

    /**
     * True when Build.MODEL equals "1715", otherwise true if ClipeManager reports bought,
     * otherwise the stored AppPreferences flag.
     */
    private boolean isComprado(){
        if(Build.MODEL.equals("1715")){
            return true;
        } else {
            if(manager.isBought()){
                return true;
            } else{
                return appPreferences.getCompradoStatus();
            }
        }
    }

    public void abrirMaisApps(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apps.example/cross/caixinha/android/"));
       startActivity(browserIntent);
    }

    public void abrirInfo(View view) {
        Intent intent = new Intent(view.getContext(), InfoActivity.class);
        startActivity(intent);
    }

    public void abrirPlayer(View v) {
        // Expects the tag set in setupInterface; a view without a tag would fail on toString.
        String audio = v.getTag().toString();

        Intent intent = new Intent(v.getContext(), PlayerActivity.class);
        intent.putExtra("tag", audio);
        startActivity(intent);
    }

    public void abrirComprar(View v) {
        Intent intent = new Intent(v.getContext(), CheckoutActivity.class);
        startActivity(intent);
    }
}
