/*
 * Logs in with a phone number and an SMS code in two steps. The get-code button posts the number
 * to /app/sso/getSmsCode. The login button then calls requestData, which posts phone, code,
 * appCode and channel to /app/sso/login. Both buttons check only that their fields are not empty,
 * so the server judges format and any msg it returns is shown. The token goes to SharedPreferences
 * and survives a restart, while the member values go to MyApplication statics that last only for
 * the process. requestData is not called from onCreate.
 */
package com.lanrilia.traffic.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.tools.AppSharedUtil;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.MaskUtil;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Login with the phone number and an SMS code. On success the token is stored under "token" and
 * the member's fields go to MyApplication.
 */
public class LoginActivity extends AppCompatActivity implements Basics {
    private TextView title;
    private ImageView quit;
    private EditText phone;
    private EditText code;
    private Button getCode;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.changStatusIconCollor(this, true);
        initView();
        AdjustmentUI();
        setClick();
    }

    @Override
    public void initView() {
        title = findViewById(R.id.include).findViewById(R.id.title);
        quit = findViewById(R.id.include).findViewById(R.id.img_start);
        phone = findViewById(R.id.login_phone);
        code = findViewById(R.id.login_code);
        getCode = findViewById(R.id.login_get_code);
        login = findViewById(R.id.login_but);
    }

    @Override
    public void AdjustmentUI() {
        title.setText("登录");
        quit.setImageResource(R.mipmap.arrow_left);
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(view -> finish());
        getCode.setOnClickListener(view -> {
            // Only emptiness is checked, so a number made of spaces is still sent. Each tap sends
            // a new request.
            if (phone.getText().length() == 0) {
                ToastUtil.showToast(this, "请输入手机号");
                return;
            }
            // Only the toast depends on the reply; a code that was sent is entered by hand in the
            // code field.
            NetworkRequestInterface.getInterface()
                    .setUrl("/app/sso/getSmsCode")
                    .addData("phonenumber", phone.getText().toString())
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList<Bean> list) {
                            ToastUtil.showToast(LoginActivity.this, "验证码已发送");
                        }

                        @Override
                        public void onAbnormal(String status, String msg) {
                            ToastUtil.showToast(LoginActivity.this, msg);
                        }

                        @Override
                        public void onError() {
                            ToastUtil.showToast(LoginActivity.this, "请求失败");
                        }
                    }).requestData();
        });
        login.setOnClickListener(view -> {
            // Both fields must hold text, or a toast shows and no request is made.
            if (phone.getText().length() == 0 || code.getText().length() == 0) {
                ToastUtil.showToast(this, "请输入手机号和验证码");
                return;
            }
            requestData();
        });
    }

    @Override
    public void requestData() {
        // Shown before the request and dismissed in each of the three callbacks, so every outcome
        // closes it.
        ProgressDialog mask = MaskUtil.showProgressDialog("登录中...", this);
        NetworkRequestInterface.getInterface()
                .setUrl("/app/sso/login")
                .addData("phonenumber", phone.getText().toString())
                .addData("code", code.getText().toString())
                .addData("appCode", MyApplication.getAppCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        mask.dismiss();
                        // Only the first bean is used. NetworkRequestInterface turns data into a
                        // list, whether it is one object or the first element of an array.
                        Bean user = list.get(0);
                        // Written with apply, so the disk write happens in the background but the
                        // value can be read at once.
                        AppSharedUtil.put(LoginActivity.this, "token", user.getApp_sso_token());
                        // These four setters store the server's values as they are; no other
                        // MyApplication field is changed here.
                        MyApplication.setUserName(user.getUserName());
                        MyApplication.setMemberFlag(user.getMemberFlag());
                        MyApplication.setVipExpirationTime(user.getVipExpirationTime());
                        MyApplication.setPhonenumber(user.getPhonenumber());
                        ToastUtil.showToast(LoginActivity.this, "登录成功");
                        // Returns to the previous screen; it shows the new member values only when
                        // it reads MyApplication again.
                        finish();
                    }

                    @Override
                    public void onAbnormal(String status, String msg) {
                        mask.dismiss();
                        ToastUtil.showToast(LoginActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                        mask.dismiss();
                        ToastUtil.showToast(LoginActivity.this, "请求失败");
                    }
                }).requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
