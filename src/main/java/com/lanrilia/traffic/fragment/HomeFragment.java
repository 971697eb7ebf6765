/*
 * Builds the home screen: two grids of video items fetched from the server, three styled shortcut
 * labels that switch to the video tab, and a "more" link. On creation it checks a stored "open"
 * flag; until the user has agreed in the consent dialog, the device id, UMeng setup and data
 * requests are deferred to the dialog's agree paths. The requests run as a chain: the first scene
 * list fills recy1, its success starts the second scene list for recy2, and that success starts
 * the version check, which may open the update dialog. A failure at any step ends the chain there.
 */
package com.lanrilia.traffic.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.activity.ListActivity;
import com.lanrilia.traffic.activity.MainActivity;
import com.lanrilia.traffic.activity.OpenActivity;
import com.lanrilia.traffic.activity.VideoActivity;
import com.lanrilia.traffic.activity.WebActivity;
import com.lanrilia.traffic.adapter.HomeListAdapter;
import com.lanrilia.traffic.tools.AppSharedUtil;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.DensityUtil;
import com.lanrilia.traffic.tools.DeviceIdUtil;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.ToastUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class HomeFragment extends Fragment implements Basics {
    private View v;
    private String TAG = "HomeFragment";
    private TextView central1,central2,central3,more;
    private LinearLayout layout1,layout2;
    private RecyclerView recy1,recy2;
    /**
     * Request code passed with the runtime permission request built in getLocation.
     */
    private static final int PERMISSION_REQUESTCODE = 1;
    private Activity act;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_home,container,false);
        initView();
        AdjustmentUI();
        setClick();

        // isFirstEnterApp is true once saveFirstEnterApp has stored the flag, so the dialog
        // appears only until the user agrees; on later launches setup and requestData run here
        // directly.
        if (!isFirstEnterApp()) {
            startDialog();
        }else {
            MyApplication.deviceUniqueCode  = DeviceIdUtil.getDeviceId(getContext());
            UMConfigure.init(getContext(),"YOUR_UMENG_APP_KEY",MyApplication.getChannel(),UMConfigure.DEVICE_TYPE_PHONE ,"");
            UMConfigure.setLogEnabled(false);
            requestData();
        }

        return v;
    }
    @Override
    public void initView() {
        central1=v.findViewById(R.id.home_central_text1);
        central2=v.findViewById(R.id.home_central_text2);
        central3=v.findViewById(R.id.home_central_text3);
        recy1=v.findViewById(R.id.recy1);
        recy2=v.findViewById(R.id.recy2);
        layout1=v.findViewById(R.id.layout1);
        layout2=v.findViewById(R.id.layout2);
        more=v.findViewById(R.id.home_more);

    }

    @Override
    public void AdjustmentUI() {
        fontStyle(getContext().getResources().getString(R.string.video_tab_title1)+"\n"+
                getContext().getResources().getString(R.string.home_central_eng1),central1);
        fontStyle(getContext().getResources().getString(R.string.video_tab_title2)+"\n"+
                getContext().getResources().getString(R.string.home_central_eng2),central2);
        fontStyle(getContext().getResources().getString(R.string.video_tab_title3)+"\n"+
                getContext().getResources().getString(R.string.home_central_eng3),central3);

    }
    /**
     * Styles a two-line label: the part before the first newline gets 14sp bold, the rest 8sp in
     * partly transparent white. For "Title\nENG", indexOf returns 5, so characters 0 to 5 are the
     * heading and 5 to 9 the caption. The string must contain a newline, since an index of -1
     * would be rejected by setSpan.
     */
    private void fontStyle(String str,TextView text){
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(14)), 0, str.indexOf("\n"),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, str.indexOf("\n"),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(8)), str.indexOf("\n"), str.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#99ffffff")), str.indexOf("\n"),
                str.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        text.setText(spannableString);
    }

    @Override
    public void setClick() {
        // Indices 0, 1 and 2 select the matching page of the video fragment through toVideo.
        central1.setOnClickListener(v -> {
            toVideo(0);
        });
        central2.setOnClickListener(v -> {
            toVideo(1);
        });
        central3.setOnClickListener(v -> {
            toVideo(2);
        });
        more.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ListActivity.class));
        });
    }

    @Override
    public void requestData() {
        // First link of the request chain: loads the "cykf" scene list; only its success moves on
        // to requestData2.
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList").addData("appCode",MyApplication.getAppCode()).
                addData("scenesAbbreviation","cykf").getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> list) {
                HashMap<String,ArrayList<String>> hashMap=new HashMap<>();
                ArrayList<String> id=new ArrayList<>();
                ArrayList<String> text=new ArrayList<>();
                ArrayList<String> img=new ArrayList<>();
                // Every returned item is kept, and the three lists stay parallel so index i in id,
                // text and img describes the same item for the adapter.
                for (int i=0;i<list.size();i++){
                    Bean bean=list.get(i);
                    id.add(bean.getMaterialId());
                    img.add(bean.getMaterialCover());
                    text.add(bean.getMaterialName());
                }
                hashMap.put("id",id);
                hashMap.put("text",text);
                hashMap.put("img",img);
                setRecy1(hashMap);
                // Started only from this success callback, so the second list and the version
                // check never load if this request fails or is abnormal.
                requestData2();

            }
            @Override
            public void onAbnormal(String code, String msg) {
                ToastUtil.showToast(getActivity(),msg);
            }

            @Override
            public void onError() {
                ToastUtil.showToast(getActivity(),"请求失败");
            }
        }).requestData();
    }

    public void requestData2() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppMaterialList").addData("appCode", MyApplication.getAppCode()).
                addData("scenesAbbreviation", "xcjg").getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> list) {
                HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
                ArrayList<String> id = new ArrayList<>();
                ArrayList<String> text = new ArrayList<>();
                ArrayList<String> img = new ArrayList<>();
                //最多显示前4条
                for (int i = 0; i < 4 && i < list.size(); i++) {
                    Bean bean = list.get(i);
                    id.add(bean.getMaterialId());
                    img.add(bean.getMaterialCover());
                    text.add(bean.getMaterialName());
                }
                hashMap.put("id", id);
                hashMap.put("text", text);
                hashMap.put("img", img);
                setRecy2(hashMap);
                //检测版本信息
                getAppVersionInfo();
            }
            @Override
            public void onAbnormal(String code, String msg) {
                ToastUtil.showToast(getActivity(), msg);
            }
            @Override
            public void onError() {
                ToastUtil.showToast(getActivity(), "请求失败");
            }
        }).requestData();
    }
    /**
     * Builds a fresh adapter and two-column grid on each call, replacing any earlier adapter.
     * Nested scrolling is off so the grid moves with its enclosing scroll container.
     */
    private void setRecy1(HashMap hashMap){
        HomeListAdapter adapter =new HomeListAdapter(getContext(),hashMap);
        GridLayoutManager manager=new GridLayoutManager(getContext(),2);
        recy1.setLayoutManager(manager);
        recy1.setItemAnimator(new DefaultItemAnimator());
        recy1.setNestedScrollingEnabled(false);
        recy1.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                // Opens the player with the clicked item's id and a fixed "direction" extra of
                // "v".
                startActivity(new Intent(getContext(),VideoActivity.class).putExtra("direction","v").putExtra("id",id));
            }
        });
    }
    /**
     * Same setup as setRecy1, but for the second grid, which holds at most four items.
     */
    private void setRecy2(HashMap hashMap){
        HomeListAdapter adapter =new HomeListAdapter(getContext(),hashMap);
        GridLayoutManager manager=new GridLayoutManager(getContext(),2);
        recy2.setLayoutManager(manager);
        recy2.setNestedScrollingEnabled(false);
        recy2.setItemAnimator(new DefaultItemAnimator());
        recy2.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                startActivity(new Intent(getContext(),VideoActivity.class).putExtra("direction","v").putExtra("id",id));
            }
        });
    }
    /**
     * Asks only for the permissions not yet granted; if both phone state and fine location are
     * already granted, no request is made.
     */
    private void getLocation() {
        List<String > permissionList=new ArrayList<>();
        String[] permissions=new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        for (int i=0;i<permissions.length;i++){
            if (ContextCompat.checkSelfPermission(getContext(),permissions[i])!=PackageManager.PERMISSION_GRANTED){
                permissionList.add(permissions[i]);
            }
        }
        if (!permissionList.isEmpty()){
            String[] permissions1=permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(getActivity(),permissions1,PERMISSION_REQUESTCODE);
        }
    }
    private void getAppVersionInfo(){
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getAppVersionInfo").addData("appCode",MyApplication.getAppCode()).
                addData("channelAbbreviation",MyApplication.getChannel()).getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> list) {
                // Only the first element of the result is read; an empty list would make get(0)
                // throw.
                Log.i(TAG, "onSuccess: "+list.get(0).getAppVersionCode());
                if (list.get(0).getAppVersionCode()==null){
                        return;
                }
                Log.i(TAG, list.get(0).getAppVersionCode()+"<><><><><><><>"+MyApplication.getVersionCode());
                // Both codes are parsed as integers, so a server code of "12" against a local "11"
                // gives 12 > 11 and the update dialog opens; equal or lower codes do nothing, and
                // a non-numeric code throws.
                if (Integer.parseInt(list.get(0).getAppVersionCode())>Integer.parseInt(MyApplication.getVersionCode())){
                    update(list.get(0).getAppDownloadUrl(),list.get(0).getAppVersionName(),list.get(0).getAppDescription());
                }
            }

            @Override
            public void onAbnormal(String code, String msg) {

            }

            @Override
            public void onError() {

            }
        }).requestData();
    }
    /**
     * Shows the update dialog: the body is the version name on its first line followed by the
     * server's description, and the download uses the given apk url.
     */
    public void update(String url,String name,String text){
        //定义升级信息
        //定义文本内容
        String content = "版本号: "+name+"\n"+text;
        UpdateConfig updateConfig = new UpdateConfig();
        updateConfig.setCheckWifi(true);
        updateConfig.setNeedCheckMd5(true);
        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("PLENTIFUL");

        UpdateAppUtils
                .getInstance()
                .apkUrl(url)
                .updateTitle("检测到新版本")
                .updateContent(content)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setMd5CheckResultListener(result -> {
                })
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onDownload(int progress) {

                    }
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                })
                .update();
    }
    /**
     * Consent dialog that cannot be dismissed by back or outside touch; it is shown first and its
     * window content is then replaced with the custom layout.
     */
    private void startDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // If the dialog has no window, it stays shown with no buttons wired.
        if (window != null) {
            window.setContentView(R.layout.dialog);
            window.setGravity(Gravity.CENTER);
            TextView content = window.findViewById(R.id.tv_content);
            TextView cancel = window.findViewById(R.id.tv_cancel);
            TextView confirm = window.findViewById(R.id.tv_agree);
            //设置对话框显示内容
            SpannableStringBuilder style = new SpannableStringBuilder();
            String str = "  亲，感谢您对我们一直以来的信任您在使用我们产品或服务前，" +
                    "请认真阅读并充分理解相关用户条款、平台规则及隐私政策。" +
                    "当您点击同意相关条款，并开始使用产品或服务，即表示您已经理解并同意该条款，该条款将构成对您具有法律约束力的文件。\n" +
                    "  用户隐私政策主要包含以下内容：\n" +
                    "  1.个人信息（包括设备MAC地址、唯一设备识别码、IP地址等）的收集使用规则及设备权限的调用\n  情况。\n" +
                    "  2.您确认当前页面并不会直接开启相关权限，我们会就具体权限开启另行征得您的同意。\n" +
                    "  相关法律条款及隐私政策";
            style.append(str);
            style.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent= new Intent(getContext(),WebActivity.class );
                    intent.putExtra("key", "ystk");
                    startActivity(intent);
                }
            }, str.length() - 11, str.length(), 0);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(style, TextView.BufferType.SPANNABLE);
            // Declining opens a second prompt: agreeing there runs the same steps as the confirm
            // button, refusing ends the process with System.exit.
            cancel.setOnClickListener(v -> {
                new AlertDialog.Builder(getActivity()).setMessage("不同意将无法使用我们的产品和服务，并会退出APP！")
                        .setPositiveButton("同意并继续", (dialog1, which) -> {
                            getLocation();
                            dialog.cancel();
                            saveFirstEnterApp();
                            UMConfigure.init(getContext(),"YOUR_UMENG_APP_KEY",MyApplication.getChannel(),UMConfigure.DEVICE_TYPE_PHONE ,"");
                            UMConfigure.setLogEnabled(false);
                            MyApplication.deviceUniqueCode  = DeviceIdUtil.getDeviceId(getContext());
                            requestData();
                            startActivity(new Intent(getActivity(), OpenActivity.class));
                            // The hosting activity is closed after OpenActivity starts, so this
                            // fragment's pending requests run while it is leaving.
                            getActivity().finish();
                        }).setNegativeButton("不同意", (dialog12, which) -> {
                            System.exit(0);
                        }).create().show();
            });
            // Agreeing requests permissions, sets up UMeng, closes the dialog, stores the flag so
            // the dialog is skipped next launch, reads the device id, starts the request chain and
            // moves on to OpenActivity.
            confirm.setOnClickListener(v -> {
                getLocation();
                UMConfigure.init(getContext(),"YOUR_UMENG_APP_KEY",MyApplication.getChannel(),UMConfigure.DEVICE_TYPE_PHONE ,"");
                UMConfigure.setLogEnabled(false);
                dialog.cancel();
                saveFirstEnterApp();
                MyApplication.deviceUniqueCode  = DeviceIdUtil.getDeviceId(getContext());
                requestData();
                startActivity(new Intent(getActivity(), OpenActivity.class));
                getActivity().finish();
            });
        }
    }
    /**
     * 判断是否已开启过应用
     * @return 是否已开启过应用
     */
    private boolean isFirstEnterApp() {
        return AppSharedUtil.contains(getContext(), "open");
    }

    /**
     * 保存已开启过应用的标志位
     */
    private void saveFirstEnterApp() {
        // Only the key's presence is checked by isFirstEnterApp, so the stored value "1" itself is
        // never read.
        AppSharedUtil.put(getContext(), "open", "1");
    }
    private void toVideo(int number){
        // Assumes the host is MainActivity and that a fragment tagged "video" is already added;
        // otherwise the cast or the null fragment throws.
        MainActivity activity = (MainActivity) getActivity();
        VideoFragment fragment = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag("video");
        fragment.setCurrentItem(number);
        // Checks the radio button pager2 in the activity's radioGroup after the page index is set.
        activity.radioGroup.check(R.id.pager2);
    }
}
