/*
 * Offers two paths for the Sina uid and token received in the intent extras: binding them to an
 * existing mobile login through SinaReg_Bind_Activity, or registering a new account through
 * SinaReg_Reg_Activity. Both buttons forward the extras unchanged and close this screen.
 */
package com.quavetia.o2osh_user.Sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavetia.o2osh_user.R;

public class SinaReg_Activity extends Activity {
    TextView tvTitle;
    Button btn_bind_qq, btn_register;
    String get_sina_token, get_sina_uid;
    Bundle bundle = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the empty Bundle from the field initializer with the incoming extras; this same
        // object is forwarded later, so sina_uid and sina_token reach whichever screen is picked.
        bundle = this.getIntent().getExtras();
        get_sina_uid = bundle.getString("sina_uid");
        get_sina_token = bundle.getString("sina_token");

        setContentView(R.layout.qq_reg_main);
        btn_bind_qq = (Button) findViewById(R.id.btn_bind_qq);
        btn_register = (Button) findViewById(R.id.btn_register);
        tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
        tvTitle.setText(R.string.bind_Sina);

        btn_bind_qq.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SinaReg_Activity.this, SinaReg_Bind_Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing right after starting the next screen takes this chooser off the back
                // stack, so pressing back there does not return here.
                finish();
            }
        });
        btn_register.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SinaReg_Activity.this, SinaReg_Reg_Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
        btnReturn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });
    }
}
