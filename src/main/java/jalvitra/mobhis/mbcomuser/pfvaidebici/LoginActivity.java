/*
 * Shows a login form whose button posts the user name and password as form fields to the login URL
 * on a worker thread and reads a "token" string from the JSON reply. Back on the UI thread, a
 * token is saved under "Token" in the app's private preferences and the activity finishes. A null
 * token, which any failure gives, clears the saved one and shows a refusal.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import mobhis.utils.WebServiceHelpers;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener
{
    private EditText mUser;
    private EditText mPassword;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUser = findViewById(R.id.user);
        mPassword = findViewById(R.id.password);
        mMessage = findViewById(R.id.message);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The fields are read here on the UI thread, so the worker thread touches no views.
        List<NameValuePair> params = Arrays.<NameValuePair>asList(
                new BasicNameValuePair("username", mUser.getText().toString()),
                new BasicNameValuePair("password", mPassword.getText().toString()));

        new Thread(() ->
        {
            String token = null;
            try
            {
                InputStream in = WebServiceHelpers.post(Constants.LOGIN_URL, params);
                // A null stream means a reply other than 200; the "\\A" delimiter makes next()
                // return the whole body as one string.
                if(in != null)
                    token = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("token");
            }
            catch(Exception ex)
            {
                Log.d("WebServices", "Login Erro " + ex.getMessage());
            }

            // An effectively final copy, so the lambda below may capture it.
            String result = token;
            runOnUiThread(() -> onLoginResult(result));
        }).start();
    }

    private void onLoginResult(String token)
    {
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
        if(token != null)
        {
            editor.putString("Token", token).commit();
            finish();
        }
        else
        {
            editor.remove("Token").commit();
            mMessage.setText("Login refused");
        }
    }
}
