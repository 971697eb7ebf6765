/*
 * Runs the user's "me" page: a bold title, a name label and a vertical list of eight entries, each
 * with an icon, plus the current cache size. Logged-in state is just whether AppSharedUtil holds a
 * "token" key. onStart reads that key each time the page appears and shows MyApplication's user
 * name or "个人中心". Tapping the name or avatar opens LoginActivity when there is no token; otherwise
 * it asks for confirmation and calls the logout endpoint. List taps are routed by the entry's
 * text.
 */
package com.lanrilia.traffic.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.activity.IsVipActivity;
import com.lanrilia.traffic.activity.LoginActivity;
import com.lanrilia.traffic.activity.OtherActivity;
import com.lanrilia.traffic.activity.VipActivity;
import com.lanrilia.traffic.activity.WebActivity;
import com.lanrilia.traffic.adapter.MeListAdapter;
import com.lanrilia.traffic.tools.AppSharedUtil;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.DataCleanManager;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.ToastUtil;

import java.util.ArrayList;

public class MeFragment extends Fragment implements Basics {
    private String TAG = "MeFragment";
    private View v;
    private TextView title, name;
    private ImageView head;
    private RecyclerView recy;
    /**
     * Parallel arrays: entry i shows titleArray[i] with iconArray[i], so both must keep the same
     * order and length. The texts are also the keys of the click switch in setRecyData, so
     * renaming one sends its taps to the default branch.
     */
    private String[] titleArray = new String[]{"历史记录", "我的收藏", "用户协议", "隐私条款", "清除缓存", "帮助反馈", "联系客服", "系统设置"};
    private int[] iconArray = {R.mipmap.me_icon_lsjl, R.mipmap.me_icon_wdsc, R.mipmap.me_icon_yhxy, R.mipmap.me_icon_ystk, R.mipmap.me_icon_qchc, R.mipmap.me_icon_bzfk, R.mipmap.me_icon_lxkf, R.mipmap.me_icon_xtsz};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before AdjustmentUI and setClick, which use its views.
        v = inflater.inflate(R.layout.fragment_me, container, false);
        initView();
        AdjustmentUI();
        setClick();
        return v;
    }

    /**
     * Runs each time the page comes back into view, so the label catches up after LoginActivity
     * finishes.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (AppSharedUtil.contains(getContext(), "token")) {
            name.setText(MyApplication.getUserName());
        } else {
            name.setText("个人中心");
        }
    }

    @Override
    public void initView() {
        // The title TextView sits inside the me_title view, hence the nested lookup.
        title = v.findViewById(R.id.me_title).findViewById(R.id.title);
        name = v.findViewById(R.id.me_name);
        head = v.findViewById(R.id.me_head);
        recy = v.findViewById(R.id.me_recy);
    }

    @Override
    public void setClick() {
        name.setOnClickListener(view -> {
            toLogin();
        });
        head.setOnClickListener(view -> {
            toLogin();
        });
    }

    @Override
    public void requestData() {

    }

    @Override
    public void AdjustmentUI() {
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(getContext().getResources().getString(R.string.me_title));
        // Raw lists are filled index by index. The loop is bounded by titleArray.length, so
        // iconArray needs at least that many entries.
        ArrayList
                name = new ArrayList(),
                icon = new ArrayList();
        for (int i = 0; i < titleArray.length; i++) {
            name.add(titleArray[i]);
            icon.add(iconArray[i]);
        }
        // Any exception here leaves the list without an adapter.
        try {
            // The cache size is measured once, when the view is created. onStart does not refresh
            // it, and only a successful clear-cache tap changes the shown figure.
            setRecyData(getContext(), name, icon, DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter reports each tap as the entry text s plus a view whose text can be set; the
     * cache branch uses that view to update its figure.
     */
    private void setRecyData(Context context, ArrayList name, ArrayList icon, String cache) {
        final MeListAdapter adapter = new MeListAdapter(context, name, icon, cache);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recy.setLayoutManager(llm);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setAdapter(adapter);
        adapter.setOnItemClickListener((s, view) -> {
            // default shares one block with the five named entries, so they and any unmatched text
            // open OtherActivity with the text as its "title" extra. Example: tapping "帮助反馈" opens
            // OtherActivity with title "帮助反馈".
            switch (s) {
                case "历史记录":
                case "我的收藏":
                case "帮助反馈":
                case "联系客服":
                case "系统设置":
                default:
                    startActivity(new Intent(MyApplication.getContext(), OtherActivity.class).putExtra("title", s));
                    break;

                case "隐私条款":
                    // The two web pages are chosen by the "key" extra: "ystk" for 隐私条款, "yhxy" for
                    // 用户协议.
                    startActivity(new Intent(getContext(), WebActivity.class).putExtra("key", "ystk"));
                    break;
                case "用户协议":
                    startActivity(new Intent(getContext(), WebActivity.class).putExtra("key", "yhxy"));
                    break;
                case "清除缓存":
                    // The toast and label reset happen only when clearAllCache returns true. "0.00M"
                    // matches what getFormatSize returns for under 1 KB.
                    if (DataCleanManager.clearAllCache(getContext())) {
                        try {
                            ToastUtil.showToast(getActivity(), "清除成功");
                            view.setText("0.00M");
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                    break;
                case "会员中心":
                    toVip();
                    break;
            }
        });
    }

    /**
     * Without a token it shows a toast and opens LoginActivity. With a token, memberFlag "1" opens
     * IsVipActivity, "0" opens VipActivity, and any other value does nothing.
     */
    private void toVip() {
        if (AppSharedUtil.contains(getContext(), "token")) {
            if (MyApplication.getMemberFlag().equals("1")) {
                //1.会员
                startActivity(new Intent(MyApplication.getContext(), IsVipActivity.class));
            } else if (MyApplication.getMemberFlag().equals("0")) {
                //0.非会员
                startActivity(new Intent(MyApplication.getContext(), VipActivity.class));
            }
        } else {
            ToastUtil.showToast(getActivity(), "请先去登录!");
            startActivity(new Intent(MyApplication.getContext(), LoginActivity.class));
        }
    }

    /**
     * Sends the stored token as app_sso_token to /app/sso/logout, or an empty string if none is
     * stored. Only onSuccess changes state, by removing the token and resetting the label;
     * abnormal responses and errors leave the user logged in.
     */
    private void logout() {
        NetworkRequestInterface
                .getInterface()
                .setUrl("/app/sso/logout")
                .addData("app_sso_token", AppSharedUtil.get(getContext(), "token", "").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> arrayList) {
                        ToastUtil.showToast(getActivity(), "退出登录成功");
                        AppSharedUtil.remove(getContext(), "token");
                        name.setText("个人中心");
                    }

                    @Override
                    public void onAbnormal(String code, String data) {

                    }

                    @Override
                    public void onError() {

                    }
                })
                .requestData();
    }

    /**
     * With no token the tap opens LoginActivity. With a token it shows a dialog whose 确定 button
     * calls logout and whose 取消 button only closes it.
     */
    private void toLogin() {
        if (!AppSharedUtil.contains(getContext(), "token")) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            Log.i(TAG, "登录没有");
            AlertDialog myDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("确定退出登录?")
                    .setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                        logout();
                    })
                    .setNegativeButton("取消", (DialogInterface dialog, int which) -> {

                    }).create();
            // getButton is called after show(), because the dialog's buttons are not available
            // before it is shown.
            myDialog.show();
            myDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);//设置按钮颜色
            myDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419DE4"));
        }
    }
}
