/*
 * Shows one of four panels picked by the "title" extra: settings with logout and account deletion,
 * a feedback form, a customer-service QR code, or a list of saved or history records. onCreate
 * reads the title, and initView makes only the matching panel visible. setClick then wires the
 * header buttons and AdjustmentUI sets the header text. Each server call goes through the
 * NetworkRequestInterface builder: set the endpoint, add form fields, attach a State callback,
 * then call requestData. A "token" key in AppSharedUtil marks a logged-in user; logout and account
 * deletion read it and remove it on success.
 */
package com.lanrilia.traffic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.adapter.RecordAdapter;
import com.lanrilia.traffic.sql.Collection;
import com.lanrilia.traffic.sql.History;
import com.lanrilia.traffic.tools.AppSharedUtil;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.DensityUtil;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.SavePicture;
import com.lanrilia.traffic.tools.ShadowDrawable;
import com.lanrilia.traffic.tools.ToastUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Implements Basics; onCreate calls its four methods in the order initView, setClick,
 * AdjustmentUI, requestData.
 */
public class OtherActivity extends AppCompatActivity implements Basics {

    private String TAG = "OtherActivity";
    /**
     * Default header text, kept only until onCreate replaces it with the "title" extra; the final
     * value picks the panel and which table the delete button clears.
     */
    private String titleText = "标题";

    private TextView title;
    private ImageView mreturn;
    /**
     * Header end icon. It gets an image only on the two list pages, but setClick attaches its
     * clear-records listener on every page.
     */
    private ImageView del;

    //我的收藏/历史记录
    private RecyclerView recy;
    /**
     * Made visible only when the chosen table has no rows.
     */
    private TextView tips;

    //帮助反馈
    private LinearLayout bzLayout;
    private EditText bzEdit;
    private Button bzBut;
    private EditText bzEmali;

    //联系客服
    private Button kfBut;
    private LinearLayout kfLayout;
    private ImageView kfImg;

    //系统设置
    private LinearLayout set;
    /**
     * Account-deletion entry; hidden together with the logout button when no token is stored.
     */
    private TextView cancellation;
    private Button logout;
    private TextView version;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        MyApplication.changStatusIconCollor(this,true);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            // The launching screen passes the panel name under the key "title", and it must match
            // one of the switch cases in initView exactly.
            titleText = data.getString("title");
        }
        // initView must run before setClick and AdjustmentUI, because both use the mreturn, del
        // and title views it looks up.
        initView();
        setClick();
        AdjustmentUI();
        requestData();
    }

    @Override
    public void initView() {
        // The header views are found inside the included layout R.id.include, not at the top level
        // of the content view.
        title = findViewById(R.id.include).findViewById(R.id.title);
        mreturn = findViewById(R.id.include).findViewById(R.id.img_start);
        del = findViewById(R.id.include).findViewById(R.id.img_end);
        // Exact string match. A title that matches no case makes no panel visible, so only the
        // header is set up.
        switch (titleText) {
            case "系统设置":
                initsz();
                break;
            case "帮助反馈":
                initbz();
                break;
            case "联系客服":
                initkf();
                break;
            case "我的收藏":
            case "历史记录":
                // Both titles share the same RecyclerView panel; initscls decides which table
                // fills it.
                recy = findViewById(R.id.recy);
                recy.setVisibility(View.VISIBLE);
                tips = findViewById(R.id.tips);
                del.setImageResource(R.mipmap.del);
                initscls();
                break;
        }


    }

    @Override
    public void AdjustmentUI() {
        mreturn.setImageResource(R.mipmap.arrow_left);
        title.setText(titleText);
    }

    @Override
    public void setClick() {
        mreturn.setOnClickListener(view -> finish());
        del.setOnClickListener(view -> {
            //Pop-up delete confirmation prompt
            AlertDialog dialog = new AlertDialog.Builder(OtherActivity.this)
                    .setMessage("是否清空所有记录")
                    .setPositiveButton("确定", (di, which) -> {

                        try {
                            // "我的收藏" clears the Collection table; any other title clears History.
                            if (titleText.equals("我的收藏")) {
                                LitePal.deleteAll(Collection.class);
                            } else {
                                LitePal.deleteAll(History.class);
                            }
                            Toast.makeText(MyApplication.getContext(), "清除成功", Toast.LENGTH_SHORT).show();
                            // The activity closes after clearing instead of refreshing the list,
                            // so the user never sees the emptied screen.
                            finish();
                        } catch (Exception e) {
                            // A failed delete is only logged; no toast is shown and the activity
                            // stays open.
                            Log.e(TAG, "onClick: ", e);
                        }
                    })
                    .setNegativeButton("取消", (di, which) -> {
                    }).create();
            dialog.show();
            // The button colours are set after show() because AlertDialog.getButton returns null
            // until the dialog has been shown.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419DE4"));
        });
    }


    //cls=收藏(Collection)或历史记录(History)内容
    private void initscls() {
        // Five parallel lists: index i of each list describes the same record. Example: ids[2],
        // name[2] and img[2] all come from the third row.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> name = new ArrayList<>();
        ArrayList<String> img = new ArrayList<>();
        ArrayList<String> time = new ArrayList<>();
        ArrayList<String> direction = new ArrayList<>();
        if (titleText.equals("我的收藏")) {
            List<Collection> event = LitePal.findAll(Collection.class);

            // With an empty table the method shows tips and returns before setRecy, so the
            // RecyclerView never gets an adapter or layout manager.
            if (event.size() == 0) {
                tips.setVisibility(View.VISIBLE);
                return;
            }
            // Rows are copied in the order LitePal.findAll returns them, and that is the order the
            // list shows.
            for (Collection c : event) {
                ids.add(c.getIds());
                name.add(c.getName());
                img.add(c.getImg());
                time.add(c.getTime());
                direction.add(c.getDirection());
            }
        } else {
            List<History> event = LitePal.findAll(History.class);
            if (event.size() == 0) {
                tips.setVisibility(View.VISIBLE);
                return;
            }
            for (History c : event) {
                ids.add(c.getIds());
                name.add(c.getName());
                img.add(c.getImg());
                time.add(c.getTime());
                direction.add(c.getDirection());
            }
        }
        del.setImageResource(R.mipmap.del);

        // setRecy takes time before img, unlike the order the lists were built in here; the
        // arguments are passed in the parameter order.
        setRecy(ids, name, time, img, direction);
    }

    //Recycleview initialization
    private void setRecy(ArrayList<String> ids, ArrayList<String> name, ArrayList<String> time,
                         ArrayList<String> img, ArrayList<String> direction) {
        RecordAdapter adapter = new RecordAdapter();
        // Default LinearLayoutManager, so the records form a single vertical list.
        LinearLayoutManager manager = new LinearLayoutManager(MyApplication.getContext());
        recy.setLayoutManager(manager);
        recy.setItemAnimator(new DefaultItemAnimator());
        // The data is put into the adapter before it is attached, so the first layout already has
        // every row.
        adapter.addDatas(ids, name, time, img, direction);
        recy.setAdapter(adapter);
        // The adapter reports the clicked record's id and direction, which become the "id" and
        // "direction" extras for VideoActivity.
        adapter.setOnItemClickListener((id, dir) -> {
            //Open the selected record in VideoActivity
            Intent intent = new Intent(MyApplication.getContext(), VideoActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("direction", dir);
            startActivity(intent);
        });
    }


    private void initbz() {
        bzLayout = findViewById(R.id.bz_layout);
        bzEdit = findViewById(R.id.bz_edit);
        bzEmali = findViewById(R.id.bz_email);
        bzBut = findViewById(R.id.bz_but);
        bzLayout.setVisibility(View.VISIBLE);
        bzBut.setOnClickListener(view -> {
            String text = bzEdit.getText().toString();
            String email = bzEmali.getText().toString();
            // Only empty fields are rejected. Whitespace counts as filled, so an email of "  "
            // (length 2) passes and is sent.
            if (text.length() == 0 || email.length() == 0) {
                Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
                return;
            }
            // The request goes out only when requestData is called at the end of the chain, after
            // the endpoint, fields and callback are set.
            NetworkRequestInterface.getInterface().setUrl("/app/feedback/add")
                    .addData("appCode", MyApplication.getAppCode())
                    .addData("contactEmail", email)
                    .addData("problemDescription", text)
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList<Bean> data) {
                            ToastUtil.showToast(OtherActivity.this, "感谢您的反馈,我们会在第一时间回复您。");
                            // The screen closes only on success; onAbnormal shows the server's
                            // message and leaves the form and its text in place.
                            finish();
                        }

                        @Override
                        public void onAbnormal(String code, String msg) {
                            ToastUtil.showToast(OtherActivity.this, msg);
                        }

                        @Override
                        public void onError() {

                        }
                    })
                    .requestData();

        });
    }

    private void initkf() {
        kfBut = findViewById(R.id.kf_but);
        kfLayout = findViewById(R.id.kf_layout);
        kfImg = findViewById(R.id.kf_img);
        kfLayout.setVisibility(View.VISIBLE);
        // Requested once, when the panel is set up; the QR code is not fetched again while the
        // activity lives.
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getSysCustomerService")
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> data) {
                        // Only the first Bean is read, for its WeChat QR image URL.
                        String imgurl = data.get(0).getWxQr();
                        // The save button gets its listener only after a successful response, so
                        // until then clicking it does nothing.
                        kfBut.setOnClickListener(view -> {
                            new SavePicture(OtherActivity.this, MyApplication.getContext(), imgurl).run();
                        });
                        // Picasso loads the image in the background and puts it into kfImg when it
                        // arrives.
                        Picasso.get().load(imgurl).into(kfImg);
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(OtherActivity.this, msg);
                    }

                    @Override
                    public void onError() {

                    }
                })
                .requestData();
    }

    private void initsz() {
        set = findViewById(R.id.set);
        cancellation = findViewById(R.id.cancellation);
        logout = findViewById(R.id.logout);
        version = findViewById(R.id.version);
        //Not logged in, can't log out
        if (!AppSharedUtil.contains(MyApplication.getContext(), "token")) {
            logout.setVisibility(View.GONE);
            cancellation.setVisibility(View.GONE);
        }
        //Shadow on the logout button unless uiMode is 45

        Configuration config = getApplicationContext().getResources().getConfiguration();
        // uiMode is compared as a whole integer, with none of its bit fields masked out.
        int type = config.uiMode;

        if (type != 45) {
            // On any uiMode other than 45, the logout button gets a white background with corners
            // of 10 dp converted to px, a #999999 shadow of radius 6, and offsets of -1 and 1
            // scaled by dip2pxRatio.
            ShadowDrawable.setShadowDrawable(logout, Color.WHITE, DensityUtil.dpToPx(10),
                    Color.parseColor("#999999"), 6, DensityUtil.dip2pxRatio(-1), DensityUtil.dip2pxRatio(1));
        }

        set.setVisibility(View.VISIBLE);
        version.setText(MyApplication.getVersionName());
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is checked again on click, since it may have been removed after the
                // panel was set up.
                if (!AppSharedUtil.contains(MyApplication.getContext(), "token")) {
                    ToastUtil.showToast(OtherActivity.this, "您尚未登录 !");
                } else {
                    //Pop-up logout confirmation prompt
                    AlertDialog dialog = new AlertDialog.Builder(OtherActivity.this)
                            .setMessage("确定退出登录?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    logout();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419DE4"));
                }
            }
        });
        cancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppSharedUtil.contains(MyApplication.getContext(), "token")) {
                    ToastUtil.showToast(OtherActivity.this, "您尚未登录 !");
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(OtherActivity.this)
                            .setMessage("是否注销账号")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // A second dialog asks again, so the account is deleted only
                                    // after two confirmations.
                                    AlertDialog dialog = new AlertDialog.Builder(OtherActivity.this)
                                            .setMessage("一旦注销无法还原,是否确定继续注销?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    cancellation();
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            }).create();
                                    dialog.show();
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419DE4"));
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419DE4"));
                }
            }
        });
    }

    @Override
    public void requestData() {

    }

    private void logout() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/sso/logout")
                .addData("app_sso_token", AppSharedUtil.get(MyApplication.getContext(),"token","").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> data) {
                        ToastUtil.showToast(OtherActivity.this,"退出登录成功");
                        // The token is removed locally only after the server confirms, then the
                        // settings screen closes.
                        AppSharedUtil.remove(MyApplication.getContext(),"token");
                        finish();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(OtherActivity.this,msg);
                    }

                    @Override
                    public void onError() {

                    }
                })
                .requestData();
    }

    /**
     * Sends the app code, phone number and stored token. The token is removed locally only on
     * success.
     */
    public void cancellation() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/member/destroy")
                .addData("appCode", MyApplication.getAppCode())
                .addData("phonenumber", MyApplication.getPhonenumber())
                .addData("app_sso_token", AppSharedUtil.get(MyApplication.getContext(),"token","").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> data) {
                        ToastUtil.showToast(OtherActivity.this,"注销账号成功");
                        // Unlike logout, success does not close the activity. The logout and
                        // deletion views stay visible, because initsz checked the token only once;
                        // clicking them now shows the not-logged-in toast.
                        AppSharedUtil.remove(MyApplication.getContext(),"token");
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(OtherActivity.this,msg);
                    }

                    @Override
                    public void onError() {
                    }
                })
                .requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics: onResume here and onPause below together record each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
