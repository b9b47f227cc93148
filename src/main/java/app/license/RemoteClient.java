/*
 * Posts a year and the key provider's identity as JSON to one of two endpoints through Volley and
 * reports the outcome to a ResultListener. requestVersion and requestDatabase share the same
 * request path and differ only in the endpoint and in which response field is passed on as
 * content. Server-reported codes, HTTP status codes and local failures all arrive through onError.
 */
package app.license;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class RemoteClient {
    // The service's base address, set with the system property service.url.
    private final String baseUrl = System.getProperty("service.url", "https://service.example/");
    /**
     * Both endpoints are fixed when the client is created, from the base address read at that
     * moment.
     */
    private final String versionUrl = baseUrl + "v.php";
    private final String databaseUrl = baseUrl + "db.php";
    private Context context;
    private ResultListener listener;
    private KeyProvider keyProvider;

    public enum RequestType {VERSION, DATABASE}

    public RemoteClient(Context context, ResultListener listener, KeyProvider keyProvider) {
        this.listener = listener;
        this.context = context;
        this.keyProvider = keyProvider;

        // Installs a new CookieManager as the process-wide default cookie handler each time a
        // client is constructed.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

    }

    private void request(final int year, final RequestType type) {
        if (context != null) {
            // A new Volley queue is made for every request.
            RequestQueue queue = Volley.newRequestQueue(context);
            JSONObject data = new JSONObject();

            try {
                // The year is sent as a string. If building the body throws, the error is printed
                // and the request still goes out with whatever fields were added.
                data.put("year", "" + year);
                data.put("identity", getIdentity());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    (type == RequestType.VERSION) ? versionUrl : databaseUrl,
                    data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleResponse(year, response, type);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (listener != null) {
                                try {
                                    // When reading the status code fails, for instance because no
                                    // HTTP response is attached, -9999 is reported instead.
                                    listener.onError(error.networkResponse.statusCode);
                                } catch (Exception e) {
                                    listener.onError(-9999);
                                }
                            }
                            error.printStackTrace();
                        }
                    }
            );

            queue.add(request);
        } else if (listener != null) {
            // Without a Context no request is made and code 1 is reported.
            listener.onError(1);
        }
    }

    private void handleResponse(final int year, final JSONObject response, RequestType type) {
        if (listener != null) {
            try {
                // A non-null result field always means failure, and its text is parsed as an
                // integer code. Otherwise a DATABASE response yields content and a VERSION
                // response yields v; if that field is missing or null, the listener hears nothing.
                if (!response.isNull("result")) {
                    listener.onError(Integer.parseInt(response.getString("result")));
                } else {
                    if (type == RequestType.DATABASE) {
                        if (!response.isNull("content")) {
                            listener.onContent(year, response.getString("content"), type);
                        }
                    } else {
                        if (!response.isNull("v")) {
                            listener.onContent(year, response.getString("v"), type);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                // A JSON read error is reported as code 5.
                listener.onError(5);
            }
        }
    }

    public void requestDatabase(final int year) {
        request(year, RequestType.DATABASE);
    }

    protected String getIdentity() {
        return keyProvider != null ? keyProvider.getKey() : "";
    }

    public void requestVersion(final int year) {
        request(year, RequestType.VERSION);
    }

    public interface ResultListener {
        void onError(int code);

        void onContent(int year, String content, RequestType type);
    }
}
