/*
 * Sends one form-encoded POST to a JSON web API per instance and keeps the parsed reply for later
 * reads. The constructor runs the whole exchange. postData builds the request from a fixed token
 * plus the caller's map, sends it with a new client from getNewHttpClient, and returns the body
 * only on HTTP 200. handleJson then parses that body and stores its numeric "Result" field in
 * returnCode. Every accessor checks result() first, so accessors return null unless a reply was
 * parsed and Result was 200. result(Context) also turns the code into a localized message in
 * responseError.
 */
package com.rallerio.globaltalk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAPI {

    static final String THIS_FILE = "WebAPI";

    /**
     * Taken from the "globaltalk.api_server" system property when set; the action name is appended
     * to it as a final path segment.
     */
    String apiServer = System.getProperty("globaltalk.api_server", "https://api.example/apis");
    String action = "init";
    /**
     * Raw reply body, null when the request failed or the HTTP status was not 200.
     */
    String responseString;
    String responseError;
    /**
     * Zero means no usable reply: it stays 0 when postData returns null because handleJson is
     * skipped, and it is reset to 0 when parsing fails, so result() then returns false.
     */
    Integer returnCode = 0;

    HashMap<String, String> requestData;
    JSONObject responseData;

    /**
     * Does the network exchange on the calling thread and returns only after a reply, an error or
     * a timeout.
     */
    WebAPI(String opt, HashMap<String, String> data) {

        // Older platforms use the built-in address, over HTTPS as well
        if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) {
            // This runs after the field initialisers, so on these versions it replaces any value
            // taken from the system property.
            apiServer = "https://api.example/apis";
        }

        // opt becomes the path, e.g. opt "login" posts to apiServer + "/login".
        responseString = postData(opt, data);

        Log.d(THIS_FILE, "action:" + opt);

        // Without a body there is nothing to parse, so returnCode keeps its initial 0.
        if (responseString != null) {
            handleJson();
        }

    }

    /**
     * On 200 the Context is never touched; any other code needs it for resource lookup. For
     * example, Result 607 stores the 607 message and returns false, and a missing reply (code 0)
     * falls to the default message.
     */
    public boolean result(Context c) {

        // 200 success, known error codes map to messages, anything else is a generic failure

        switch (returnCode) {
            case 200:
                responseError = "";
                return true;
            case 606:
                responseError = c.getResources().getString(R.string.webapi_error_code_606);
                break;
            case 607:
                responseError = c.getResources().getString(R.string.webapi_error_code_607);
                break;
            case 608:
                responseError = c.getResources().getString(R.string.webapi_error_code_608);
                break;
            case 609:
                responseError = c.getResources().getString(R.string.webapi_error_code_609);
                break;
            case 612:
                responseError = c.getResources().getString(R.string.webapi_error_code_612);
                break;
            case 40101:
                responseError = c.getResources().getString(R.string.webapi_error_code_40101);
                break;
            case 40201:
                responseError = c.getResources().getString(R.string.webapi_error_code_40201);
                break;
            case 40301:
                responseError = c.getResources().getString(R.string.webapi_error_code_40301);
                break;
            default:
                responseError = c.getResources().getString(R.string.webapi_error_code_000);
        }

        return false;
    }

    // return true or false;
    public boolean result() {

        // equals compares the boxed value, so this holds for any Integer equal to 200.
        return returnCode.equals(200);
    }

    private String postData(String action, HashMap<String, String> data) {

        HttpPost httpRequest = new HttpPost(apiServer + "/" + action);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The token pair always comes first; a caller key named "token" adds a second pair rather
        // than replacing it.
        params.add(new BasicNameValuePair("token","YOUR_API_TOKEN"));

        // HashMap order is unspecified, so caller parameters appear in no fixed order; a null map
        // throws here before any request is made.
        Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String k = entry.getKey();
            String v = entry.getValue();
            params.add(new BasicNameValuePair(k, v));
        }

        HttpClient httpclient = getNewHttpClient();
        try {
            // An unsupported charset name raises UnsupportedEncodingException, which is an
            // IOException and is caught below.
            HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf8");
            httpRequest.setEntity(httpentity);
            HttpParams httpParams = httpclient.getParams();
            // Connecting and each socket read may each take up to 5000 ms; the settings affect
            // only this client, since one is built per call.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            // Only status 200 yields a body; every other status is logged and ends in null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                // The body must be read here, before the finally block shuts the connection
                // manager down.
                String strResult = EntityUtils.toString(httpResponse.getEntity());

                Log.d(THIS_FILE,"response data received");

                return strResult;
            } else {
                Log.d(THIS_FILE, "Server Error:" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (IOException e) {
            Log.d(THIS_FILE, e.toString());
        } finally {
            // Each request has its own client; this closes its connections, read or not.
            httpclient.getConnectionManager().shutdown();
        }

        // Reached for non-200 statuses and IOExceptions; runtime exceptions are not caught and
        // reach the constructor's caller.
        return null;
    }

    /**
     * getInt throws when "Result" is missing or not numeric, and so does the constructor when the
     * body is not a JSON object; both cases land in the catch.
     */
    public void handleJson() {

        try {

            responseData = new JSONObject(responseString);
            returnCode = responseData.getInt("Result");
            Log.d(THIS_FILE, returnCode.toString());

        } catch (Exception e) {

            // responseData may still hold the parsed object when only "Result" was bad, but
            // result() is now false, so no accessor reads it.
            returnCode = 0;
        }
    }

    /**
     * Two-level lookup, e.g. get("ProvisionAuth", "auth_user") reads the "auth_user" member of the
     * "ProvisionAuth" object; a missing level is logged and gives null, as a non-200 reply does.
     */
    public String get(String key, String k) {

        if (result()) {
            try {
                String value = responseData.getJSONObject(key).getString(k);
                Log.d(THIS_FILE, "get," + key + ":" + k);
                return value;
            } catch (Exception e) {
                Log.e(THIS_FILE,e.toString());
            }
        }

        return null;
    }

    /**
     * Reads a top-level member; a missing key gives null, just like a failed request.
     */
    public String get(String k) {

        if (result()) {
            try {
                String value = responseData.getString(k);
                Log.d(THIS_FILE, "get," + k);
                return value;
            } catch (Exception e) {
                Log.e(THIS_FILE,e.toString());
            }
        }

        return null;
    }

    /**
     * Returns an empty list when "products" is absent, but null when the reply failed or any one
     * element lacks a field or has a non-numeric price. So null means failure and empty means no
     * items.
     */
    public ArrayList<Shop.CatalogEntry> getProducts()
    {
        JSONArray jProductsArray = null;
        int numProducts = 0;

        if (result()) {

            try {
                jProductsArray = responseData.optJSONArray("products");

                if (jProductsArray != null) {
                    numProducts = jProductsArray.length();
                }

            } catch (Exception e) {
                Log.e(THIS_FILE,e.toString());
            }

            ArrayList<Shop.CatalogEntry> list = new ArrayList<Shop.CatalogEntry>();

            // When the array is absent numProducts stays 0, so the loop never touches the null
            // array.
            for (int i = 0; i < numProducts; i++) {

                try {
                    JSONObject jElement = jProductsArray.getJSONObject(i);
                    String productId = jElement.getString("product_id");
                    String name = jElement.getString("name");
                    double price = jElement.getDouble("price");
                    double rmbPrice = jElement.getDouble("rmb_price");

                    list.add(new Shop.CatalogEntry(productId, name, price, rmbPrice));

                } catch (JSONException e) {
                    Log.e(THIS_FILE, "JSON exception: ", e);
                    return null;
                }
            }
            return list;
        }

        return null;
    }

    /**
     * Same shape as getProducts, but reads the "did" array and puts "id" and "did_num" into the id
     * and name places of CatalogEntry.
     */
    public ArrayList<Shop.CatalogEntry> getDIDNumber()
    {
        JSONArray jProductsArray = null;
        int numProducts = 0;

        if (result()) {

            try {
                jProductsArray = responseData.optJSONArray("did");

                if (jProductsArray != null) {
                    numProducts = jProductsArray.length();
                }

            } catch (Exception e) {
                Log.e(THIS_FILE,e.toString());
            }

            ArrayList<Shop.CatalogEntry> list = new ArrayList<Shop.CatalogEntry>();

            for (int i = 0; i < numProducts; i++) {

                try {
                    JSONObject jElement = jProductsArray.getJSONObject(i);

                    String didId = jElement.getString("id");
                    String didNum = jElement.getString("did_num");

                    double price = jElement.getDouble("price");
                    double rmbPrice = jElement.getDouble("rmb_price");

                    list.add(new Shop.CatalogEntry(didId, didNum, price, rmbPrice));

                } catch (JSONException e) {
                    Log.e(THIS_FILE, "JSON exception: ", e);
                    return null;
                }
            }
            return list;
        }

        return null;
    }

    /**
     * Optional fields fall back to defaults: purchaseState 0, orderId "", purchaseTime 0, and a
     * null developerPayload or notificationId. A missing productId, product_type, recharge_amount,
     * balance or DID_number discards the whole list and returns null.
     */
    public ArrayList<Security.VerifiedPurchase> getVerifyOrder() {

        JSONArray jVerifyOrderArray = null;
        int numVerifyOrders = 0;

        if (result()) {

            try {
                jVerifyOrderArray = responseData.optJSONArray("orders");

                if (jVerifyOrderArray != null) {
                    numVerifyOrders = jVerifyOrderArray.length();
                }

            } catch (Exception e) {
                Log.e(THIS_FILE,e.toString());
            }

            ArrayList<Security.VerifiedPurchase> list = new ArrayList<Security.VerifiedPurchase>();

            for (int i = 0; i < numVerifyOrders; i++) {

                try {
                    JSONObject jElement = jVerifyOrderArray.getJSONObject(i);
                    int response = jElement.optInt("purchaseState", 0);
                    Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(response);
                    String productId = jElement.getString("productId");
                    String packageName = jElement.optString("packageName", "");
                    long purchaseTime = jElement.optLong("purchaseTime", 0);
                    String orderId = jElement.optString("orderId", "");
                    String notificationId = null;
                    // has() is checked first because getString would throw for an absent key and
                    // drop the whole list.
                    if (jElement.has("notificationId")) {
                        notificationId = jElement.getString("notificationId");
                    }
                    String developerPayload = jElement.optString("developerPayload", null);

                    String productType = jElement.getString("product_type");
                    Double rechargeAmount = jElement.getDouble("recharge_amount");
                    Double balance = jElement.getDouble("balance");
                    String DIDnumber = jElement.getString("DID_number");

                    Log.d(THIS_FILE, "order id:" + orderId);

                    list.add(new Security.VerifiedPurchase(purchaseState, notificationId, productId, orderId,
                            purchaseTime, developerPayload, productType, rechargeAmount, balance, DIDnumber));

                } catch (JSONException e) {
                    Log.e(THIS_FILE, "JSON exception: ", e);
                    return null;
                }
            }
            return list;
        }

        return null;
    }

    /**
     * Does not check result(). Any failure, including a null responseData when no reply arrived,
     * sets returnCode to 0, so every later result() call returns false.
     */
    public void getTest() {

        try {
            String value = responseData.getJSONObject("ProvisionAuth").getString("auth_user");
            Log.d(THIS_FILE,value);
        } catch (Exception e) {
            returnCode = 0;
        }
    }

    // https support
    public static HttpClient getNewHttpClient() {

        try {
            // Starts from the platform's default SSL socket factory and applies browser-compatible
            // hostname checking to it.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // Plain connections go to port 80 and TLS to 443, both through a thread-safe
            // connection manager built on these params.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // This fallback client uses its own default params, so the HTTP/1.1 and UTF-8 settings
            // above do not apply to it.
            return new DefaultHttpClient();
        }
    }
}
