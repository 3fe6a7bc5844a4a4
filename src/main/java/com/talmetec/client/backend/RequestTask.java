/*
 * Runs one HTTP request off the main thread, using the first execute argument as the URL. For GET,
 * the name-value pairs given to the constructor become a query string; for POST, they become a
 * form-encoded body. doInBackground returns the response body as text for status 200. In every
 * other case it returns null, because errors end in a caught exception that leaves result unset.
 */
package com.talmetec.client.backend;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestTask extends AsyncTask<String, String, String> {
    private AnalyticsEnums.HttpMethod httpMethod;
    private List<NameValuePair> nvps;

    public RequestTask(AnalyticsEnums.HttpMethod httpMethod, List<NameValuePair> nvps) {
        this.httpMethod = httpMethod;
        this.nvps = nvps;
    }

    /**
     * Puts "?" before the first pair and "&" before the rest, and URL-encodes values but not
     * names. For example, pairs a=1 and b="x y" on "/p" give "/p?a=1&b=x+y". An empty list returns
     * the URL unchanged.
     */
    private String appendQueryParamsForGetRequest(String url) {
        if (nvps.isEmpty()) {
            return url;
        } else {
            String result = url;
            String delimiter = "?";
            Iterator<NameValuePair> iterator = nvps.iterator();
            while (iterator.hasNext()) {
                NameValuePair pair = iterator.next();
                result += delimiter + pair.getName() + "=" + URLEncoder.encode(pair.getValue());
                delimiter = "&";
            }
            return result;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        String result = null;

        String url;
        try {
            url = params[0];
            HttpResponse httpResponse;

            /*GET METHOD*/
            if (httpMethod == AnalyticsEnums.HttpMethod.GET) {
                url = appendQueryParamsForGetRequest(url);
                httpResponse = httpclient.execute(new HttpGet(url));
            } else if (httpMethod == AnalyticsEnums.HttpMethod.POST) {
                /*POST REQUEST*/
                HttpPost httpPost = new HttpPost(url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);
                httpPost.setEntity(entity);
                httpResponse = httpclient.execute(httpPost);
            } else {
                throw new IOException("Invalid http method!");
            }

            StatusLine statusLine = httpResponse.getStatusLine();

            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                httpResponse.getEntity().writeTo(out);
                out.close();
                result =  out.toString();
            } else{
                //Closes the connection.
                if (httpResponse.getEntity() != null) {
                    // For a non-200 response, closing the content stream releases the connection
                    // before the status reason is thrown as an IOException.
                    httpResponse.getEntity().getContent().close();
                }
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            //TODO Handle problems..
        } catch (IOException e) {
            //TODO Handle problems..
        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {
        // Only delegates to AsyncTask; the result is not passed on from here.
        super.onPostExecute(result);
    }
}
