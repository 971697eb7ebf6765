package com.lanrilia.traffic.tools;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One call to the app's backend, built fresh for each request:
 * getInterface().setUrl(path).addData(key, value)....getState(state).requestData().
 * The pairs are POSTed form-encoded to the host plus path off the main thread; the reply
 * {"code","msg","data"} reaches the State on the main thread. The host is the system property
 * "api.host", else http://api.host.example.
 */
public class NetworkRequestInterface {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private String url = "";
    private final FormBody.Builder form = new FormBody.Builder();
    private State state;

    public static NetworkRequestInterface getInterface() {
        return new NetworkRequestInterface();
    }

    public NetworkRequestInterface setUrl(String url) {
        this.url = url;
        return this;
    }

    public NetworkRequestInterface addData(String key, String value) {
        form.add(key, value == null ? "" : value);
        return this;
    }

    public NetworkRequestInterface getState(State state) {
        this.state = state;
        return this;
    }

    public void requestData() {
        Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(System.getProperty("api.host", "http://api.host.example") + url)
                .post(form.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> state.onError());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Runnable answer;
                try {
                    answer = read(response.body().string());
                } catch (Exception e) {
                    answer = () -> state.onError();
                } finally {
                    response.close();
                }
                main.post(answer);
            }
        });
    }

    /**
     * Code "200" gives onSuccess with data as a list (an array: each element; an object: one;
     * none: empty); any other code gives onAbnormal(code, msg).
     */
    private Runnable read(String body) {
        JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
        String code = reply.get("code").getAsString();
        String msg = reply.has("msg") ? reply.get("msg").getAsString() : "";
        if (!code.equals("200")) {
            return () -> state.onAbnormal(code, msg);
        }
        ArrayList<Bean> list = new ArrayList<>();
        JsonElement data = reply.get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray()) {
                list.add(gson.fromJson(element, Bean.class));
            }
        } else if (data != null && data.isJsonObject()) {
            list.add(gson.fromJson(data, Bean.class));
        }
        return () -> state.onSuccess(list);
    }

    public interface State {
        void onSuccess(ArrayList<Bean> list);

        void onAbnormal(String code, String msg);

        void onError();
    }
}
