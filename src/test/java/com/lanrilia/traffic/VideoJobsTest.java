/*
 * Robolectric tests that drive the app's video screens: the three pages of the video tab, the
 * player and its episode list, the favourite mark, the history and favourites lists reached from
 * the pager4 tab, and the list opened by home_more. Each test builds activities with Robolectric,
 * clicks views, and checks the Intent a click starts through nextStarted. Expected names and ids
 * come from the materials helper, which rereads the backend-data.json resource on every call, so
 * the assertions follow that file rather than fixed lists. Saved state is checked directly in the
 * LitePal Collection and History tables.
 */
package com.lanrilia.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrilia.traffic.activity.ListActivity;
import com.lanrilia.traffic.activity.MainActivity;
import com.lanrilia.traffic.activity.OtherActivity;
import com.lanrilia.traffic.activity.VideoActivity;
import com.lanrilia.traffic.backend.BackendStandIn;
import com.lanrilia.traffic.sql.Collection;
import com.lanrilia.traffic.sql.History;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class VideoJobsTest extends AppTestBase {
    /**
     * Colours of the selected and unselected labels. Tab labels and episode rows are compared
     * against these ints, so a change of these colours in the app must be made here as well.
     */
    private static final int BLUE = Color.parseColor("#419DE4");
    private static final int GREY = Color.parseColor("#666666");

    @Test
    public void videoTabPagesListTheirScenesAndOpenThePlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pager2).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("video").requireView();
        int[] tabs = {R.id.video_tab1, R.id.video_tab2, R.id.video_tab3};
        int[] lists = {R.id.video1_recy, R.id.video2_recy, R.id.video3_recy};
        // For each page, the scene abbreviation whose materials its list must show and the
        // direction extra the player Intent must carry. The index lines up with tabs and lists.
        String[][] pages = {{"gssc", "v"}, {"gsjtbs", "h"}, {"jtsgal", "v"}};
        ViewPager pager = tab.findViewById(R.id.video_pager);
        // For each page p: clicking its label must move the pager to item p, and its list must
        // show every material of that scene in file order. Tapping the first row must start the
        // player with that scene's first id, and only label p may be blue and bold.
        for (int p = 0; p < 3; p++) {
            tab.findViewById(tabs[p]).performClick();
            assertEquals(p, pager.getCurrentItem());
            // The id is copied into a local that never changes so that the lambda below can
            // capture it. The loop variable p is reassigned, so it cannot be captured.
            int id = lists[p];
            // Both checks are made: the list must exist and must have an adapter before any row is
            // read.
            waitFor(pages[p][0], () -> tab.findViewById(id) != null
                    && ((RecyclerView) tab.findViewById(id)).getAdapter() != null);
            RecyclerView recy = tab.findViewById(id);
            assertEquals(names(pages[p][0]), rowTexts(recy, R.id.title));
            recy.getChildAt(0).performClick();
            assertPlayer(nextStarted(main), ids(pages[p][0]).get(0), pages[p][1]);
            for (int t = 0; t < 3; t++) {
                TextView label = tab.findViewById(tabs[t]);
                assertEquals(t == p ? BLUE : GREY, label.getCurrentTextColor());
                assertEquals(t == p ? Typeface.BOLD : Typeface.NORMAL, label.getTypeface().getStyle());
            }
        }
        // Here the page is set on the pager directly rather than by clicking a label. After the
        // loop page 2 is selected, so this proves that a pager change on its own moves the
        // highlight back to the first label.
        pager.setCurrentItem(0);
        assertEquals(BLUE, ((TextView) tab.findViewById(R.id.video_tab1)).getCurrentTextColor());
        assertEquals(GREY, ((TextView) tab.findViewById(R.id.video_tab3)).getCurrentTextColor());
    }

    @Test
    public void playerPlaysTheMaterialAndSwitchesEpisodes() {
        VideoActivity video = player("101", "v");
        assertEquals(name("101"), text(content(video), R.id.title));
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video));
        // The URI is the backend base URL plus /files/video/ and the material id, so id 101 gives
        // <base>/files/video/101.mp4.
        assertEquals(backend.baseUrl() + "/files/video/101.mp4", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        RecyclerView episodes = video.findViewById(R.id.anthology);
        // Episodes are labelled 1, 2, 3 by position, and the first one, which is the material that
        // was opened, is highlighted.
        assertEquals(List.of("1", "2", "3"), rowTexts(episodes, R.id.text));
        assertEquals(List.of(BLUE, GREY, GREY), colours(episodes));

        // The second episode is material 105. Its URI, title and highlight must all follow the
        // tap.
        episodes.getChildAt(1).performClick();
        waitFor("episode 2", () -> view.getVideoURIString().endsWith("/files/video/105.mp4"));
        assertEquals(name("105"), text(content(video), R.id.title));
        assertEquals(List.of(GREY, BLUE, GREY), colours(episodes));
    }

    @Test
    public void titleBarMarkAddsAndRemovesTheFavourite() {
        VideoActivity video = player("101", "v");
        ImageView mark = content(video).findViewById(R.id.img_end);
        assertEquals(R.mipmap.collect, image(mark));

        // The first tap saves one Collection row with the material's id and name, swaps the icon
        // to collect_sel and shows a toast. The second tap on the same player deletes that row, so
        // the mark toggles against the table rather than adding duplicates.
        mark.performClick();
        List<Collection> saved = LitePal.findAll(Collection.class);
        assertEquals(1, saved.size());
        assertEquals("101", saved.get(0).getIds());
        assertEquals(name("101"), saved.get(0).getName());
        assertEquals(R.mipmap.collect_sel, image(mark));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        mark.performClick();
        assertTrue(LitePal.findAll(Collection.class).isEmpty());
        assertEquals(R.mipmap.collect, image(mark));
    }

    @Test
    public void historyListShowsOpenedMaterialsReopensThemAndClears() {
        // Material 202 is opened before 101, and the list must show them in that order.
        player("202", "v");
        player("101", "v");
        Intent intent = meRow(0);
        assertEquals("历史记录", intent.getStringExtra("title"));
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        RecyclerView list = other.findViewById(R.id.recy);
        assertEquals(List.of(name("202"), name("101")), rowTexts(list, R.id.title));
        // Each row's time must be a timestamp to the minute, of the form dddd-dd-dd dd:dd.
        assertTrue(text(list.getChildAt(1), R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The row's cover must be set before the row is tapped.
        waitFor("the covers", () -> ((ImageView) list.getChildAt(1).findViewById(R.id.img)).getDrawable() != null);
        list.getChildAt(1).performClick();
        assertPlayer(nextStarted(other), "101", "v");

        // Confirming the clear must empty History and finish the activity. Reopening with the same
        // Intent then shows the tips view because no rows are left.
        confirmClear(other, AlertDialog.BUTTON_POSITIVE);
        assertTrue(LitePal.findAll(History.class).isEmpty());
        assertTrue(other.isFinishing());
        other = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, other.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void moreListsEveryCampaignMaterial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_more).performClick();
        ListActivity more = Robolectric.buildActivity(ListActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = more.findViewById(R.id.recy);
        waitFor("the list", () -> list.getAdapter() != null);
        // This pins the resource to six xcjg materials, so the tap on child 5 below hits the last
        // row.
        assertEquals(6, names("xcjg").size());
        assertEquals(names("xcjg"), rowTexts(list, R.id.text));
        list.getChildAt(5).performClick();
        assertPlayer(nextStarted(more), ids("xcjg").get(5), "v");
    }

    @Test
    public void unknownMaterialToastsTheBackendMessageAndStaysUsable() {
        // Id 999 is not in the data, so the player shows the backend's message as a toast. After
        // that, the mark must neither change its icon nor write a Collection row, no History row
        // may exist, and img_start must still finish the activity.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, playerIntent("999", "v")).setup().get();
        waitFor("the toast", () -> "素材不存在".equals(ShadowToast.getTextOfLatestToast()));
        ImageView mark = content(video).findViewById(R.id.img_end);
        mark.performClick();
        assertEquals(R.mipmap.collect, image(mark));
        assertTrue(LitePal.findAll(Collection.class).isEmpty());
        assertTrue(LitePal.findAll(History.class).isEmpty());
        content(video).findViewById(R.id.img_start).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void favouritesReopenWithTheirDirectionAndClearingTouchesOnlyThem() {
        // Material 401 is marked as a favourite after being opened with direction h, and 101 is
        // opened without a mark. History therefore holds two rows while Collection holds one.
        content(player("401", "h")).findViewById(R.id.img_end).performClick();
        player("101", "v");
        Intent intent = meRow(1);
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        RecyclerView list = other.findViewById(R.id.recy);
        assertEquals(List.of(name("401")), rowTexts(list, R.id.title));
        list.getChildAt(0).performClick();
        Intent reopen = nextStarted(other);
        // The favourite row must reopen the player with the direction it was marked under, h.
        assertPlayer(reopen, "401", "h");
        VideoActivity video = player("401", "h");
        assertEquals(R.mipmap.collect_sel, image(content(video).findViewById(R.id.img_end)));
        RecyclerView episodes = video.findViewById(R.id.anthology);
        // This horizontal material lists only itself as an episode, while 101 lists three.
        assertEquals(List.of(name("401")), rowTexts(episodes, R.id.text));
        assertEquals(List.of(BLUE), colours(episodes));

        // Cancelling the dialog keeps the favourite. Confirming deletes it and leaves both History
        // rows in place.
        confirmClear(other, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, LitePal.findAll(Collection.class).size());
        confirmClear(other, AlertDialog.BUTTON_POSITIVE);
        assertTrue(LitePal.findAll(Collection.class).isEmpty());
        assertEquals(2, LitePal.findAll(History.class).size());
    }

    @Test
    public void historyKeepsOneRowPerMaterial() {
        VideoActivity video = player("101", "v");
        RecyclerView episodes = video.findViewById(R.id.anthology);
        // The result is thrown away. The call is made only for its effect before rows are reached
        // by position with getChildAt.
        rowTexts(episodes, R.id.text);
        episodes.getChildAt(1).performClick();
        // Switching to episode 2 records material 105 as a second History row.
        waitFor("episode 2", () -> LitePal.findAll(History.class).size() == 2);
        // Reopening 101 must not add a third row. The findAll stub orders rows by id, so getting
        // 105 then 101 means the old 101 row was deleted and a new one saved after 105.
        player("101", "v");
        List<String> ids = new ArrayList<>();
        LitePal.findAll(History.class).forEach(h -> ids.add(h.getIds()));
        assertEquals(List.of("105", "101"), ids);
    }

    @Test
    public void unreachableBackendToastsRequestFailed() {
        System.setProperty("api.host", "http://127.0.0.1:9");
        try {
            Robolectric.buildActivity(VideoActivity.class, playerIntent("101", "v")).setup();
            // The player and the list must each show 请求失败 when the request to this host fails. The
            // second wait counts toasts, because the latest text alone would still match the first
            // toast.
            waitFor("the player's toast", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
            Robolectric.buildActivity(ListActivity.class).setup();
            waitFor("the list's toast", () -> ShadowToast.shownToastCount() == 2);
            assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // The property is restored in finally, so tests run after this one reach the backend
            // again even if an assertion here fails.
            System.setProperty("api.host", backend.baseUrl());
        }
    }

    /**
     * Builds the extras the player is started with: the material id and a direction, which is v or
     * h in these tests.
     */
    private static Intent playerIntent(String id, String direction) {
        return new Intent().putExtra("id", id).putExtra("direction", direction);
    }

    /**
     * Builds a VideoActivity and returns only once its title is non-empty, so callers can assert
     * on a loaded material.
     */
    private static VideoActivity player(String id, String direction) {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, playerIntent(id, direction)).setup().get();
        waitFor("material " + id, () -> !text(content(video), R.id.title).isEmpty());
        return video;
    }

    private static void assertPlayer(Intent intent, String id, String direction) {
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(direction, intent.getStringExtra("direction"));
    }

    /**
     * Opens the main screen, clicks pager4 and taps row n of me_recy. Here row 0 leads to the
     * history list (title 历史记录) and row 1 to the favourites list.
     */
    private static Intent meRow(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pager4).performClick();
        RecyclerView me = main.findViewById(R.id.me_recy);
        rowTexts(me, R.id.title);
        me.getChildAt(row).performClick();
        return nextStarted(main);
    }

    /**
     * Taps img_end on the list's title bar to open the confirm dialog and presses the given
     * button. It then idles the main looper so that work posted by the button runs before the
     * caller checks the tables.
     */
    private static void confirmClear(OtherActivity other, int button) {
        content(other).findViewById(R.id.img_end).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the label colour of each visible row, in position order.
     */
    private static List<Integer> colours(RecyclerView list) {
        rowTexts(list, R.id.text);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            colours.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getCurrentTextColor());
        }
        return colours;
    }

    /**
     * Returns the resource id the drawable was created from, so icons can be compared as R.mipmap
     * ids.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * With a null scene this returns every material; otherwise it returns only those whose
     * scenesAbbreviation equals the scene, in file order.
     */
    private static List<JsonObject> materials(String scene) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                BackendStandIn.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            if (scene == null || scene.equals(m.get("scenesAbbreviation").getAsString())) {
                found.add(m);
            }
        }
        return found;
    }

    private static List<String> field(String scene, String key) {
        List<String> values = new ArrayList<>();
        materials(scene).forEach(m -> values.add(m.get(key).getAsString()));
        return values;
    }

    private static List<String> names(String scene) {
        return field(scene, "materialName");
    }

    private static List<String> ids(String scene) {
        return field(scene, "materialId");
    }

    /**
     * Looks the id up by position in the unfiltered lists. An unknown id gives index -1, and get
     * then throws.
     */
    private static String name(String id) {
        return names(null).get(ids(null).indexOf(id));
    }
}
