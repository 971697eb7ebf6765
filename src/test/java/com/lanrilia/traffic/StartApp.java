/*
 * Walks through the app in one pass as a user would and prints what each step shows to standard
 * output. The steps are the launch screen, the first-run consent dialog, agreeing, the splash ad,
 * then the home and information lists. It asserts nothing itself; waitFor fails the run if a
 * screen never arrives.
 */
package com.lanrilia.traffic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.traffic.activity.MainActivity;
import com.lanrilia.traffic.activity.OpenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the app's launcher activity under Robolectric against the backend
 * stand-in, goes on as a user would and prints what each screen shows.
 * Run it with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        print("splash", text(open.getWindow().getDecorView(), R.id.edition));
        waitFor("the main screen", open::isFinishing);

        // No consent is stored yet, so this MainActivity shows the consent dialog read below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        print("first-run dialog", text(consent.getWindow().getDecorView(), R.id.tv_content));
        consent.findViewById(R.id.tv_agree).performClick();
        print("tapped", "同意");

        // This second launch runs after agreeing, now with consent stored, and it brings the
        // splash ad.
        open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        FrameLayout ad = open.findViewById(R.id.splash_container_half_size);
        // open is reassigned above, so the lambda below needs this effectively final copy.
        Activity splash = open;
        waitFor("the splash ad", () -> ad.getChildCount() > 0);
        print("splash ad", "shown, tapping it");
        ad.getChildAt(0).performClick();
        waitFor("the main screen", splash::isFinishing);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recy1 = main.findViewById(R.id.recy1);
        RecyclerView recy2 = main.findViewById(R.id.recy2);
        waitFor("the home lists", () -> recy2.getAdapter() != null);
        // rowTexts lays out each list and collects its row texts, joined with " | " into one
        // printed line.
        print("home 常用课件", String.join(" | ", rowTexts(recy1, R.id.textView)));
        print("home 宣传教育", String.join(" | ", rowTexts(recy2, R.id.textView)));
        main.findViewById(R.id.pager3).performClick();
        RecyclerView info = main.findViewById(R.id.inf_recy);
        waitFor("the info list", () -> info.getAdapter() != null);
        print("info 交通法新规", String.join(" | ", rowTexts(info, R.id.title)));
    }

    /**
     * Each line is prefixed with the screen name in brackets.
     */
    private static void print(String screen, String shows) {
        System.out.println("[" + screen + "] " + shows);
    }
}
