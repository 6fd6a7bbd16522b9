/*
 * Registers a new account for a mobile number, carrying along any Sina uid and token from the
 * intent. onCreate loads the community list synchronously into a spinner whose selection sets
 * getSXSQ. The SMS button makes a four-digit code and remembers which number it belongs to, and
 * smsValidHandler posts both to the SMS service. The register button checks the inputs with
 * checkAccountinput. RegsiterHandler then posts the mobile, the password as typed, the community,
 * the Sina values and any putAccount keys, and on success stores the returned member id in
 * Login_Activity.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.o2osh_user.Function.spinnerData;
import com.quavetia.o2osh_user.Login_Activity;
import com.quavetia.o2osh_user.R;
import com.quavetia.o2osh_user.RestClient;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SinaReg_Reg_Activity extends Activity {
    Button btnRegister, btnReturn, btnsmsValid;
    EditText et_mobile, et_password, et_vaildNum;
    TextView tvTitle;
    Spinner spSXSQ;

    int TIMEOUT_MILLISEC = 10000;
    /**
     * Shared between listeners and handlers: validNumber and validMobile are set only by the SMS
     * button and checked in checkAccountinput, and getSXSQ is set only by the spinner listener.
     */
    String getMobile_Reg, getPass_Reg, get_sina_token, get_sina_uid, getSXSQ, validNumber, validMobile, getvaildNum;
    Bundle bundle = new Bundle();
    private ProgressDialog progressdialog;
    // Register_Activity、Wjmm_Activity、QQReg_Reg_Activity 沿用本页：各自改写布局、地址、提示与第三方账号
    protected int regLayout = R.layout.qq_reg_reg;
    protected String regURL = "http://service.example/app/user_multi/android/phpWebservice_V2/oauth/regSina.php";
    protected String regOk = "注册成功！", regError = "该手机号码已注册过，请重新输入！";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // bundle keeps the extras, while the Sina values are read straight from the intent;
        // getStringExtra yields null for an absent key.
        bundle = this.getIntent().getExtras();
        get_sina_uid = getIntent().getStringExtra("sina_uid");
        get_sina_token = getIntent().getStringExtra("sina_token");

        setContentView(regLayout);
        btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnsmsValid = (Button) findViewById(R.id.btnsmsValid);
        spSXSQ = (Spinner) findViewById(R.id.spSXSQ);
        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
        tvTitle.setText(R.string.register);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        et_vaildNum = (EditText) findViewById(R.id.et_vaildNum);
        // Create a new HTTP Client
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        String response = "";
        String URL = "http://service.example/app/user_multi/android/phpWebservice_V2/Function.php?actionTag=getSXSQ";
        HttpPost httppost = new HttpPost(URL);
        // The list is fetched inside onCreate itself, so the screen waits for this request to
        // finish or time out. Any failure, including malformed JSON, leaves the spinner empty and
        // getSXSQ null and shows the network toast.
        if (spSXSQ != null) try {  // 忘记密码页没有社区选择
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpclient.execute(httppost, responseHandler);
            JSONObject json = new JSONObject(response);
            JSONArray jArray = json.getJSONArray("posts");
            List<spinnerData> lst = new ArrayList<spinnerData>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // Each array element holds its data as a JSON string under post, so that string is
                // parsed a second time to reach sq_id and name.
                String s = json_data.getString("post");

                JSONObject jObject = new JSONObject(s);
                spinnerData fd = new spinnerData();
                fd.id = jObject.getString("sq_id");
                fd.name = jObject.getString("name");
                lst.add(fd);
            }

            ArrayAdapter<spinnerData> adapter = new ArrayAdapter<spinnerData>(this,
                    android.R.layout.simple_spinner_item, lst);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spSXSQ.setAdapter(adapter);

            spSXSQ.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the id, not the shown name, of the chosen community. A Spinner also
                    // reports its initial first item here, so getSXSQ gets a value once the list
                    // loads even without a user choice.
                    getSXSQ = ((spinnerData) spSXSQ.getSelectedItem()).id;
                    parent.setVisibility(View.VISIBLE);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    parent.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();
        }

        btnReturn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        btnRegister.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                try {
                    getMobile_Reg = et_mobile.getText().toString();
                    getPass_Reg = et_password.getText().toString();
                    getvaildNum = et_vaildNum.getText().toString();
                    // Nothing is sent unless all three checks pass; the handler reads these same
                    // fields one second later.
                    if (checkAccountinput(getMobile_Reg, getPass_Reg, getvaildNum)) {
                        progressdialog = ProgressDialog.show(SinaReg_Reg_Activity.this, "请等待...", "正在注册...");
                        mRegsiterHandler.sleep(1000);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        btnsmsValid.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {

                    getMobile_Reg = et_mobile.getText().toString();
                    // nextDouble lies in [0,1), so the value lies in [1000,10000) and its first
                    // four characters are its integer digits; e.g. 0.42 gives 4780.0 and so the
                    // code 4780.
                    validNumber = String.valueOf(new SecureRandom().nextDouble() * 9000 + 1000);
                    validNumber = validNumber.substring(0, 4);
                    validMobile = getMobile_Reg;  // 验证码只对发送到的号码有效

                    // Accepts exactly 11 digits starting with 1; checkAccountinput applies the
                    // same pattern again at registration.
                    Pattern p = Pattern.compile("^1\\d{10}$");
                    Matcher m = p.matcher(getMobile_Reg);
                    if (!m.matches()) {
                        Toast.makeText(getApplicationContext(), "手机号码输入有误！", Toast.LENGTH_SHORT).show();
                    } else {
                        progressdialog = ProgressDialog.show(SinaReg_Reg_Activity.this, "请等待...", "正在获取验证码...");
                        // smsValidHandler sends whatever validNumber holds when it runs, so after
                        // rapid presses one request goes out, carrying the code from the last
                        // press.
                        msmsValidHandler.sleep(1000);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Checks the mobile format, then password length 6 to 16, then the SMS code, toasting only the
     * first failure and returning true only when all pass. Before any SMS request, validNumber and
     * validMobile are null, so equals is false and registration is refused. A code sent to one
     * number is refused for a different number.
     */
    public boolean checkAccountinput(String getmobi, String getpass, String getvalidnum) {
        boolean allvaild = false;
        Pattern p1 = Pattern.compile("^1\\d{10}$");
        Matcher m1 = p1.matcher(getmobi);
        if (!m1.matches()) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
        } else {
            if (getpass.length() < 6 || getpass.length() > 16) {
                Toast.makeText(getApplicationContext(), "请输入6-16位密码！", Toast.LENGTH_SHORT).show();
            } else {

                if (!getvalidnum.equals(validNumber) || !getmobi.equals(validMobile)) {
                    Toast.makeText(getApplicationContext(), "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
                } else {
                    allvaild = true;
                }
            }
        }
        return allvaild;
    }

    // QQReg_Reg_Activity 在此写入QQ账号
    protected void putAccount(JSONObject json) throws Exception {
    }

    /**
     * Runs on the main thread, posts the JSON to regURL, and treats any reply other than error as
     * the new member id.
     */
    class RegsiterHandler extends Handler {

        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject();
                json.put("mobile", getMobile_Reg);
                json.put("password", getPass_Reg);
                // Null if the community list never loaded; org.json's put removes a key whose
                // value is null, so selSQ is then left out.
                json.put("selSQ", getSXSQ);
                json.put("sina_uid", get_sina_uid);
                json.put("sina_token", get_sina_token);
                // Called after the shared keys are set, so a subclass can add or overwrite keys
                // before the request is built.
                putAccount(json);

                // Create a new HTTP Client
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

                HttpClient client = new DefaultHttpClient(httpParams);

                String getURL = regURL;
                HttpPost request = new HttpPost(getURL);
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                request.setHeader("json", json.toString());
                HttpResponse response = client.execute(request);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {

                    InputStream isResults = resEntity.getContent();
                    String result = RestClient.convertStreamToString(isResults).replace("\n", "");
                    if (result.equals("error")) {
                        Toast.makeText(getApplicationContext(), regError, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), regOk, Toast.LENGTH_SHORT).show();
                        // Writes the same static login state that the bind screen sets.
                        Login_Activity.member_id = result;
                        Login_Activity.member_mobile = getMobile_Reg;
                        Login_Activity.isLogin = true;
                        finish();
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Closes the dialog on every outcome, including exceptions from the request.
                progressdialog.dismiss();
            }
        }

        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    class smsValidHandler extends Handler {

        /**
         * Posts the mobile with the code generated on this device, so checkAccountinput compares
         * the entered code locally against validNumber.
         */
        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject();
                json.put("mobile", getMobile_Reg);
                json.put("validnumber", validNumber);

                // Create a new HTTP Client
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
                HttpClient client = new DefaultHttpClient(httpParams);

                String getURL = "http://service.example/app/user_multi/android/phpWebservice_V2/sendValidsms.php";
                HttpPost request = new HttpPost(getURL);
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                request.setHeader("json", json.toString());
                HttpResponse response = client.execute(request);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    InputStream isResults = resEntity.getContent();
                    String result = RestClient.convertStreamToString(isResults).replace("\n", "");
                    if (result.equals("success")) {
                        Toast.makeText(getApplicationContext(), "短信验证码发送成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any reply other than success is reported as the number already being
                        // registered.
                        Toast.makeText(getApplicationContext(), "该手机号码已注册过，请重新输入！", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressdialog.dismiss();
            }
        }

        public void sleep(long delayMillis) {
            // Cancels a pending send before queueing, so presses within one second yield a single
            // request.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Both handlers are created with the activity on the main thread and bound to its Looper.
     */
    private smsValidHandler msmsValidHandler = new smsValidHandler();
    private RegsiterHandler mRegsiterHandler = new RegsiterHandler();
}
