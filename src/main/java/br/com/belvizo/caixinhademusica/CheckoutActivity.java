/*
 * Sells one in-app product through the Play Billing library and reports the sale to Adjust.
 * onCreate starts Adjust and builds a BillingClient whose purchase listener is this activity. Once
 * the connection reports OK, carregarInAppBundle fetches the product details, keeps the store
 * price in priceBundle and a dollar figure in dollarBundle, and atualizarPrecos shows the price. A
 * tap on buy launches the purchase flow, and onPurchasesUpdated receives the result, unlocks
 * through ativarComprado, sends a revenue event and closes the screen; an already-owned reply
 * takes the same unlock path at launch time.
 */
package br.com.belvizo.caixinhademusica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvizo.caixinhademusica.adjust.DollarConversionHelper;
import br.com.belvizo.caixinhademusica.model.ClipeManager;
import br.com.belvizo.caixinhademusica.utils.AppPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CheckoutActivity extends Activity implements PurchasesUpdatedListener {
    private ClipeManager clipeManager;

    /**
     * Whole-dollar value from DollarConversionHelper, written only in the SKU details callback; it
     * holds 0 until that callback has run.
     */
    private int dollarBundle;

    /**
     * Store-formatted price from SkuDetails.getPrice; null until the details query succeeds, and
     * atualizarPrecos treats null as a connection error.
     */
    private String priceBundle;

    public BillingClient mBillingClient;

    private String payLoad;

    /**
     * Single product id, used both to query details and to launch the purchase flow, and matched
     * against each returned SkuDetails.
     */
    private String skuPacote = "br.com.belvizo.caixinhademusica.pacote";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Adjust is configured here in onCreate so that Adjust.onResume in onResume always follows
        // Adjust.onCreate.
        setupAdjust();

        clipeManager = ClipeManager.getInstance(getApplicationContext());
        // The activity is passed as both context and PurchasesUpdatedListener, so every purchase
        // result comes back to onPurchasesUpdated.
        setupBillingClient(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        AppEventsLogger.activateApp(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void showToastMessage(final String msg) {
        Toast toastMsg = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
        toastMsg.show();
    }

    /**
     * Unlocks on two fronts: the persisted flag in AppPreferences and ClipeManager.ativar;
     * MainActivity.isComprado checks both, so either one is enough to show clips unlocked.
     */
    public void ativarComprado(){
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        appPreferences.setCompradoStatus(true);

        clipeManager.ativar();
    }

    public void onClickComprarSingle(View view){
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(skuPacote)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // launchBillingFlow only opens the purchase UI; an OK here means the flow started, and the
        // actual outcome arrives later in onPurchasesUpdated.
        int responseCode = mBillingClient.launchBillingFlow(this, flowParams);

         if(responseCode == BillingClient.BillingResponse.OK){
             Log.i("Billing", "buy response ok");
         }else if(responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED){
             showToastMessage(getResources().getString(R.string.restore));
             ativarComprado();
             finish();
         }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Purchases are handled only when the code is OK and the list is non-null; any other code
        // is only logged and the activity stays open.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            // The body runs once per entry, so each purchase in the list unlocks, sends its own
            // revenue event and calls finish.
            for (Purchase purchase : purchases) {
                Log.i("onPurchasesUpdated", "Comprado = " + purchase.toString());
                ativarComprado();

                AdjustEvent event = new AdjustEvent(getString(R.string.purchase_inapp));
                // Revenue is the int dollarBundle, e.g. 3 is sent as 3 USD; if the details
                // callback never ran it is sent as 0.
                event.setRevenue(dollarBundle, "USD");
                Adjust.trackEvent(event);

                showToastMessage("Compra efetuada com sucesso");
                finish();
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.i("onPurchasesUpdated", "user_canceled ");
        } else {
            Log.i("onPurchasesUpdated", "error = " + responseCode);
        }
    }

    public void setupBillingClient(CheckoutActivity checkoutActivity)
    {
        mBillingClient = BillingClient.newBuilder(checkoutActivity).setListener(checkoutActivity).build();
        // startConnection is asynchronous; the product is queried only after setup reports OK, and
        // a disconnect does nothing, so the price then stays unloaded.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    carregarInAppBundle();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Requests details for just skuPacote as an INAPP item; the result is delivered asynchronously
     * to the listener below.
     */
    public void carregarInAppBundle()
    {
        List<String> skuList = new ArrayList<> ();
        skuList.add(skuPacote);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {

                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                if (sku.equals(skuPacote)) {
                                    priceBundle = price;

                                    try {
                                        // getPriceAmountMicros is the local price times 1,000,000
                                        // (4.99 gives 4990000); if the helper throws
                                        // JSONException, priceBundle is already set but
                                        // atualizarPrecos is skipped and the price text keeps its
                                        // layout value.
                                        dollarBundle = DollarConversionHelper.getPriceInDollar(skuDetails.getPriceAmountMicros());
                                        atualizarPrecos();
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fills price_text from priceBundle; when it is null it shows the loading text and a dialog
     * whose only button closes the activity.
     */
    public void atualizarPrecos(){
        TextView priceTxt = findViewById(R.id.price_text);
        String price = "";

        if (priceBundle == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.connection_error_title));
            builder.setMessage(getString(R.string.connection_error_body));
            price = getString(R.string.loading_price);

            builder.setNeutralButton(getString(R.string.connection_error_bt_neutral), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else {
            // Label resource, a space, then the store string, e.g. label followed by "R$ 4,99".
            price = getString(R.string.price_text) + " " + priceBundle;
        }

        priceTxt.setText(price);
    }

    private void setupAdjust() {
        String appToken = getString(R.string.adjust_app_token);
        // Production environment, so tracked events go to live data.
        AdjustConfig config = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);

        // Returning true lets Adjust open the deep links it receives.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                return true;
            }
        });

        Adjust.onCreate(config);
    }

}
