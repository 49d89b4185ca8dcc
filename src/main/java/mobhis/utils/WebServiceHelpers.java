/*
 * Sends GET requests that carry a bearer token and POST requests that carry URL-encoded form
 * fields, each through a new DefaultHttpClient.
 */
package mobhis.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

// Each request returns the body's stream, or null when the service refuses.
public class WebServiceHelpers
{
    public static InputStream get(String url, String token) throws ClientProtocolException, IOException
    {
        HttpGet request = new HttpGet(url);
        // A null token is sent as "Bearer null".
        request.setHeader("Authorization", "Bearer " + token);
        return execute(request);
    }

    public static InputStream post(String url, List<NameValuePair> params) throws IOException
    {
        HttpPost request = new HttpPost(url);
        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return execute(request);
    }

    private static InputStream execute(HttpUriRequest request) throws IOException
    {
        HttpResponse response = new DefaultHttpClient().execute(request);
        // Any status but 200, even another 2xx, gives null; otherwise the open content stream is
        // handed to the caller to read.
        if(response.getStatusLine().getStatusCode() != 200)
            return null;
        return response.getEntity().getContent();
    }
}
