/*
 * Turns a price in micro-units, read from the JSON field "price_amount_micros" or passed as a
 * number, into an integer through fixed integer arithmetic.
 */
package br.com.belvizo.caixinhademusica.adjust;

import org.json.JSONException;
import org.json.JSONObject;

public class DollarConversionHelper {

    private static int DOLAR = 255;

    public static int getPriceInDollar(JSONObject jsonObject) throws JSONException
    {
        String price  = jsonObject.getString("price_amount_micros");
        int valorMicros = Integer.parseInt(price);

        // Each integer division truncates, so 4990000 micros gives 499, then 49401, then 193.
        return (valorMicros/10000) * 99/DOLAR;
    }

    public static int getPriceInDollar(long valor) throws JSONException {
        int valorMicros = (int) valor;
        return (valorMicros/10000) * 99/DOLAR;
    }
}
