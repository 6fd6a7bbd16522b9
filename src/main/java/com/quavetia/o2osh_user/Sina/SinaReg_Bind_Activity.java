/*
 * Binds a Sina uid and token to an existing account identified by mobile number and password. A
 * click on the login button reads the fields, hashes the password, shows a progress dialog and
 * queues a message. BindHandler then posts all four values as JSON to the bind service. On any
 * reply other than "error" it stores the returned member id and mobile in Login_Activity's static
 * fields, marks the user logged in and closes.
 */
package com.quavetia.o2osh_user.Sina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.MD5;
import com.quavetia.o2osh_user.Login_Activity;
import com.quavetia.o2osh_user.R;
import com.quavetia.o2osh_user.RestClient;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class SinaReg_Bind_Activity extends Activity {
    Button btn_login;
    EditText et_mobile, et_password;
    TextView tvTitle;
    int TIMEOUT_MILLISEC = 10000;
    /**
     * Written by the click listener and read later by BindHandler, so the request carries whatever
     * these held at click time.
     */
    String getMobile_Login, getPass_Login, get_sina_token, get_sina_uid;
    private ProgressDialog progressdialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        get_sina_uid = bundle.getString("sina_uid");
        get_sina_token = bundle.getString("sina_token");

        setContentView(R.layout.qq_reg_bind);
        btn_login = (Button) findViewById(R.id.btn_login);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
        tvTitle.setText(R.string.bind_Sina);

        btn_login.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    getMobile_Login = et_mobile.getText().toString();
                    // The server receives only the first 20 characters of MD5.md5's result,
                    // lowercased, never the typed password itself.
                    getPass_Login = MD5.md5(et_password.getText().toString()).substring(0, 20).toLowerCase();

                    progressdialog = ProgressDialog.show(SinaReg_Bind_Activity.this, "请等待...", "正在验证...");
                    // Defers the request by one second; a second click within that time replaces
                    // the pending message, so only one request goes out.
                    mBindHandler.sleep(1000);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

        });

        Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
        btnReturn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created on the main thread, so handleMessage runs there and can show toasts and call finish
     * directly; each handled message performs one full HTTP exchange.
     */
    class BindHandler extends Handler {

        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject();
                json.put("mobile", getMobile_Login);
                json.put("password", getPass_Login);
                json.put("sina_uid", get_sina_uid);
                json.put("sina_token", get_sina_token);

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
                HttpClient client = new DefaultHttpClient(httpParams);

                String getURL = "http://service.example/app/user_multi/android/phpWebservice_V2/oauth/bindSina.php";
                HttpPost request = new HttpPost(getURL);
                // The same JSON goes out twice, as the UTF-8 request body and in a header named
                // json.
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                request.setHeader("json", json.toString());
                HttpResponse response = client.execute(request);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {

                    InputStream isResults = resEntity.getContent();
                    // Newlines are stripped so a trailing line break still lets the reply match
                    // error exactly or be stored as a clean member id.
                    String result = RestClient.convertStreamToString(isResults).replace("\n", "");
                    if (result.equals("error")) {
                        Toast.makeText(getApplicationContext(), "验证错误!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "绑定成功！", Toast.LENGTH_SHORT).show();
                        // Any reply other than error is taken as the member id; these static
                        // fields are the app-wide login state.
                        Login_Activity.member_id = result;
                        Login_Activity.member_mobile = getMobile_Login;
                        Login_Activity.isLogin = true;
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, error and exception alike, so the dialog shown at click time
                // is closed once the message is handled.
                progressdialog.dismiss();
            }
        }

        public void sleep(long delayMillis) {
            // Drops a still-pending message 0 before queueing a new one, so the delay restarts
            // instead of stacking requests.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Built when the activity is instantiated on the main thread, which binds it to the main
     * Looper.
     */
    private BindHandler mBindHandler = new BindHandler();
}
