/*
 * Plays a material from the backend and keeps two local LitePal tables in step with it. Every
 * answer rewrites the History row for that material and sets the collect icon from Collection.
 * onCreate reads the "id" and "direction" extras before the view steps, and requestData then calls
 * play(id). play's callback sets playing, which the collect handler, saveHistory and showCollect
 * all read. Taps on collect before the first answer do nothing. The episode list is built only
 * from the first answer. Picking an episode calls play with its content id, which swaps the video,
 * title, history row and icon but keeps the list.
 */
package com.lanrilia.traffic.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.Basics;
import com.lanrilia.traffic.MyApplication;
import com.lanrilia.traffic.R;
import com.lanrilia.traffic.adapter.AnthologyAdapder;
import com.lanrilia.traffic.sql.Collection;
import com.lanrilia.traffic.sql.History;
import com.lanrilia.traffic.tools.Bean;
import com.lanrilia.traffic.tools.NetworkRequestInterface;
import com.lanrilia.traffic.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Plays the material given by the "id" extra and lists its episodes; "direction" ("v" or "h")
 * picks the episode list's form. Every material played is written to History; the title bar's
 * end icon adds or removes it from Collection.
 */
public class VideoActivity extends AppCompatActivity implements Basics {
    private String TAG = "VideoActivity";
    private TextView title;
    private ImageView quit;
    private ImageView collect;
    private VideoView video;
    private RecyclerView anthology;
    private AnthologyAdapder adapter;
    /**
     * These defaults are replaced in onCreate by the intent extras.
     */
    private String id = "";
    private String direction = "v";
    //正在播放的素材
    private Bean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        MyApplication.changStatusIconCollor(this, true);

        Intent intent = getIntent();
        // Both extras are read before requestData, which passes id to play, and before
        // setAnthology uses direction.
        id = intent.getStringExtra("id");
        direction = intent.getStringExtra("direction");
        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    @Override
    public void initView() {
        title = findViewById(R.id.include).findViewById(R.id.title);
        quit = findViewById(R.id.include).findViewById(R.id.img_start);
        collect = findViewById(R.id.include).findViewById(R.id.img_end);
        video = findViewById(R.id.video);
        anthology = findViewById(R.id.anthology);
    }

    @Override
    public void AdjustmentUI() {
        quit.setImageResource(R.mipmap.arrow_left);
        collect.setImageResource(R.mipmap.collect);
    }

    @Override
    public void setClick() {
        quit.setOnClickListener(view -> finish());
        collect.setOnClickListener(view -> {
            if (playing == null) {
                return;
            }
            // deleteAll returns the number of rows removed, so more than zero means the item was
            // collected. That makes each tap a toggle: the first tap on an uncollected item
            // removes 0 rows and inserts one, and the second tap removes that row.
            if (LitePal.deleteAll(Collection.class, "ids = ?", playing.getMaterialId()) > 0) {
                ToastUtil.showToast(this, "已取消收藏");
            } else {
                Collection c = new Collection();
                c.setIds(playing.getMaterialId());
                c.setName(playing.getMaterialName());
                c.setImg(playing.getMaterialCover());
                c.setTime(now());
                c.setDirection(direction);
                c.save();
                ToastUtil.showToast(this, "收藏成功");
            }
            // The icon is set from a fresh query of the table, not from the branch just taken.
            showCollect();
        });
    }

    @Override
    public void requestData() {
        play(id);
    }

    /**
     * Loads the material and plays it; the first answer also fills the episode list.
     */
    private void play(String materialId) {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialInfo")
                .addData("materialId", materialId)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList<Bean> list) {
                        // Replaced on every answer, so collect and history always act on the item
                        // loaded last, whether it is the main material or an episode.
                        playing = list.get(0);
                        title.setText(playing.getMaterialName());
                        // A new URI replaces whatever was playing, and start begins it at once.
                        video.setVideoURI(Uri.parse(playing.getMaterialContent()));
                        video.start();
                        saveHistory();
                        showCollect();
                        // adapter is null only on the first answer. Episode answers skip this
                        // step, so the list keeps the parent's children.
                        if (adapter == null) {
                            setAnthology(playing.getChildren());
                        }
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(VideoActivity.this, "请求失败");
                    }
                }).requestData();
    }

    //选集
    private void setAnthology(ArrayList<Bean.Children> children) {
        ArrayList<String> num = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            num.add(String.valueOf(i + 1));
            ids.add(children.get(i).getContentId());
            names.add(children.get(i).getName());
        }
        // The three lists are built in step. For children [a, b], num is ["1", "2"], ids holds a's
        // and b's content ids, and names their names.
        adapter = new AnthologyAdapder(this, num, ids, names, id, direction);
        anthology.setLayoutManager(new LinearLayoutManager(this,
                direction.equals("h") ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
        anthology.setAdapter(adapter);
        adapter.setOnItemClickListener((contentId, i) -> {
            adapter.mid = contentId;
            play(contentId);
        });
    }

    //一个素材只留一条历史记录,时间为最近一次观看
    private void saveHistory() {
        // Rows are matched on ids, the material id string. The delete's count is ignored, since 0
        // rows on a first view is fine.
        LitePal.deleteAll(History.class, "ids = ?", playing.getMaterialId());
        History history = new History();
        history.setIds(playing.getMaterialId());
        history.setName(playing.getMaterialName());
        history.setImg(playing.getMaterialCover());
        history.setTime(now());
        history.setDirection(direction);
        history.save();
    }

    private void showCollect() {
        // The selected icon shows when any row has this id.
        boolean collected = LitePal.isExist(Collection.class, "ids = ?", playing.getMaterialId());
        collect.setImageResource(collected ? R.mipmap.collect_sel : R.mipmap.collect);
    }

    private String now() {
        // Minute precision, 24-hour clock, zero-padded fixed-width fields, so sorting the strings
        // as text matches time order. Two views in the same minute get the same string.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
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
