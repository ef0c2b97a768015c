/*
 * Drives the neighbourhood screens under Robolectric against the test server from ServerTest. Each
 * test signs in, builds an activity and clicks its views, then checks what the lists show and what
 * landed in server.store. A screen change is followed by taking the next started intent off the
 * opener's shadow and building that activity with it, so a test moves from screen to screen as a
 * tap would. Lists are read by asking the adapter to inflate every row afresh, so a row reflects
 * the data only as it was when fetched. Tests that expect a change therefore fetch the rows again
 * inside the wait.
 */
package com.wellatec.neighborhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.convenientlife.CommunicationActivity;
import com.wellatec.activity.message.NoticeDetailActivity;
import com.wellatec.activity.message.NoticeListActivity;
import com.wellatec.activity.neighborhood.MyNeighborhoodActivity;
import com.wellatec.activity.neighborhood.NeighborZoneDetailActivity;
import com.wellatec.activity.neighborhood.NeighborhoodActivity;
import com.wellatec.activity.neighborhood.NeighborhoodActivity2;
import com.wellatec.activity.neighborhood.NeighborhoodReleaseActivity;
import com.wellatec.activity.neighborhood.NeighborhoodReportActivity;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.widget.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Neighbourhood posts (J8-J11) and community notices (J29), from home as a member reaches them. */
public class NeighborhoodJobsTest extends ServerTest {

    /** Home, then the neighbourhood tab. */
    private MainActivity neighbourhoodTab() throws InterruptedException {
        // Three is the number of posts the feed is expected to show for the signed-in member's
        // community; the paging test passes 10 instead, the size of a first page.
        return neighbourhoodTab(3);
    }

    /**
     * The wait checks two things: the list view must exist before rows can read it, and the row
     * count must equal posts before the feed counts as loaded.
     */
    private MainActivity neighbourhoodTab(int posts) throws InterruptedException {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of common_tab_layout is the strip that holds the tab buttons, so child 0
        // of that strip is the first tab; the order of the tabs decides which one this click
        // reaches.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.common_tab_layout)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        waitFor(() -> main.findViewById(R.id.xlist_view) != null && rows(main.findViewById(R.id.xlist_view)).size() == posts);
        return main;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the oldest intent not yet read, so calls must follow the
        // order in which the screen started activities; if nothing was started, the null fails
        // here with a NullPointerException, not with the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity with the very intent the screen sent keeps its extras, such as a
        // post id, exactly as the real launch would pass them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows a list shows, without its header and footer. */
    private static List<View> rows(View list) {
        // Accepts either the pull-to-refresh wrapper, which it unwraps to its inner ListView, or a
        // plain ListView such as XListView.
        ListView listView = list instanceof PullToRefreshListView
                ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        ListAdapter adapter = listView.getAdapter();
        // Header and footer views are added by wrapping the adapter in HeaderViewListAdapter;
        // taking the wrapped adapter leaves only the data rows, so index 0 is the first item.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<>();
        // A list that has no adapter yet gives an empty list instead of throwing, so a wait
        // condition stays false until loading finishes.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter inflate and bind a new view on each
            // call, so the listeners set in getView are attached and performClick acts as a tap on
            // that row.
            rows.add(adapter.getView(i, null, listView));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void feedAndCategories() throws Exception {
        MainActivity main = neighbourhoodTab();
        // the member's community only, newest first, each with its category tag
        List<View> feed = rows(main.findViewById(R.id.xlist_view));
        // Row 0 is the newest post; the tags of rows 0 and 2 show that each row carries the
        // category of its own type.
        assertEquals("捡到钥匙一串", text(feed.get(0), R.id.content_tv));
        assertEquals("其他", text(feed.get(0), R.id.tag_tv));
        assertEquals("活动召集", text(feed.get(2), R.id.tag_tv));

        // This label opens the help category list, which must list only its one seeded post and
        // show the category as its title.
        main.findViewById(R.id.neighborhood_tv).performClick();
        NeighborhoodActivity2 help = open(main, NeighborhoodActivity2.class);
        waitFor(() -> rows(help.findViewById(R.id.xlist_view)).size() == 1);
        assertEquals("求借梯子", text(rows(help.findViewById(R.id.xlist_view)).get(0), R.id.content_tv));
        assertEquals("邻里互帮", ((TextView) help.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void publishWithImages() throws Exception {
        MainActivity main = neighbourhoodTab();
        // The camera icon opens the publishing screen directly, with no choice of type first.
        main.findViewById(R.id.camera_iv).performClick();
        NeighborhoodReleaseActivity release = open(main, NeighborhoodReleaseActivity.class);
        // type 3 opens the picker at once; it answers with a picture on the device
        Intent picker = shadowOf(release).getNextStartedActivityForResult().intent;
        // A real 40 by 30 PNG is written into the app's files so that the screen has an actual
        // image to decode and recompress.
        File picture = new File(release.getFilesDir(), "ladder.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        // select_result carries the picked paths as a string list.
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // The second category button gives type 1, as the stored post shows below.
        release.findViewById(R.id.type_rb_two).performClick();
        type(release, R.id.title_et, "谁家有电钻");
        type(release, R.id.content_et, "装个架子，用完就还");
        // The right title button submits, and the screen finishes after a successful post; the
        // wait on isFinishing is what makes it safe to read the store.
        release.findViewById(R.id.right).performClick();
        waitFor(release::isFinishing);

        JsonObject post = server.store.first("dynamics", "title", "谁家有电钻");
        // m1 is the member these tests sign in as, so it must be the author.
        assertEquals("m1", post.get("memberId").getAsString());
        assertEquals(1, post.get("type").getAsInt());
        String image = post.get("images").getAsString();
        // compressed to a JPEG copy before the upload
        assertTrue(image, image.startsWith("/upload/") && image.endsWith(".jpg"));
        // the stored picture is served back
        assertTrue(new java.net.URL("http://127.0.0.1:" + server.port() + "/aplus" + image).openStream().read() >= 0);

        // the feed reloads on the OK result and shows the new post first
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen started the publishing screen for a result; answering with RESULT_OK
        // triggers the reload, which takes the feed from 3 rows to 4 with the new post on top.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows(main.findViewById(R.id.xlist_view)).size() == 4);
        View first = rows(main.findViewById(R.id.xlist_view)).get(0);
        assertEquals("谁家有电钻", text(first, R.id.content_tv));
        // The stored type 1 shows as the help tag, the same text the help list screen uses as its
        // title.
        assertEquals("邻里互帮", text(first, R.id.tag_tv));
    }

    /**
     * Opens the post detail straight from an intent carrying dynamicId, skipping the feed; rows
     * counts the post itself plus its comments, so 2 means one comment.
     */
    private NeighborZoneDetailActivity detail(String dynamicId, int rows) throws InterruptedException {
        signIn();
        NeighborZoneDetailActivity detail = Robolectric.buildActivity(NeighborZoneDetailActivity.class,
                new Intent().putExtra("dynamicId", dynamicId)).setup().get();
        waitFor(() -> detail.findViewById(R.id.base_listview) != null
                && rows(detail.findViewById(R.id.base_listview)).size() == rows);
        return detail;
    }

    /**
     * The wait on the new row count makes sure the round trip and the reload have finished before
     * the caller goes on.
     */
    private static void send(NeighborZoneDetailActivity detail, String words, int rows) throws InterruptedException {
        type(detail, R.id.comment_et, words);
        detail.findViewById(R.id.commit_comment_tv).performClick();
        waitFor(() -> rows(detail.findViewById(R.id.base_listview)).size() == rows);
    }

    @Test
    public void detailCommentsRepliesAndReport() throws Exception {
        // Post 103 is expected with one comment: row 0 is the post body, and row 1 is the comment
        // shown as name and text.
        NeighborZoneDetailActivity detail = detail("103", 2);
        List<View> list = rows(detail.findViewById(R.id.base_listview));
        assertEquals("在3栋门口捡到，请到物业领取", text(list.get(0), R.id.neighbor_item_introduction_tv));
        assertEquals("李四：是黑色钥匙扣的吗？", text(list.get(1), R.id.comment_item_content_tv));

        // a reply to the neighbour's comment
        list.get(1).findViewById(R.id.comment_item_content_tv).performClick();
        // Tapping a comment sets it as the reply target, which shows as the hint of the input box;
        // the next send is therefore stored as a reply, not as a comment.
        assertEquals("回复李四：", ((EditText) detail.findViewById(R.id.comment_et)).getHint().toString());
        send(detail, "对，黑色的", 3);
        assertEquals("张三 回复李四：对，黑色的",
                text(rows(detail.findViewById(R.id.base_listview)).get(2), R.id.comment_item_content_tv));
        // The reply links to the comment it answers, 201, and to that comment's author, nb1.
        JsonObject reply = server.store.first("replies", "content", "对，黑色的");
        assertEquals("201", reply.get("commentId").getAsString());
        assertEquals("nb1", reply.get("toMemberId").getAsString());

        // then a comment of its own
        send(detail, "已交物业", 4);
        // Once the reply has been sent, the next send goes to comments and adds a fourth row.
        assertEquals("m1", server.store.first("comments", "content", "已交物业").get("memberId").getAsString());

        // On the detail screen the right title button opens the report screen for this post.
        detail.findViewById(R.id.right).performClick();
        NeighborhoodReportActivity report = open(detail, NeighborhoodReportActivity.class);
        type(report, R.id.content_et, "广告");
        report.findViewById(R.id.right).performClick();
        waitFor(report::isFinishing);
        // The complaint is found by post id, which shows that the report screen carried dynamicId
        // through.
        JsonObject complaint = server.store.first("complaints", "dynamicId", "103");
        assertEquals("广告", complaint.get("content").getAsString());
    }

    @Test
    public void myPostsAndRepliesToMe() throws Exception {
        MainActivity main = neighbourhoodTab();
        // The right icon on the tab opens the member's own neighbourhood screen, a pager of two
        // lists.
        main.findViewById(R.id.right_iv).performClick();
        MyNeighborhoodActivity mine = open(main, MyNeighborhoodActivity.class);
        ViewPager pager = (ViewPager) mine.findViewById(R.id.view_pager);
        // The screen counts as loaded only once both pages exist and each list shows its one row;
        // page 0 holds the member's posts and page 1 the replies addressed to the member.
        waitFor(() -> pager.getChildCount() == 2 && rows(pager.getChildAt(0).findViewById(R.id.base_listview)).size() == 1
                && rows(pager.getChildAt(1).findViewById(R.id.base_listview)).size() == 1);
        View post = rows(pager.getChildAt(0).findViewById(R.id.base_listview)).get(0);
        assertEquals("张三", text(post, R.id.neighbor_item_name_tv));
        assertEquals("在3栋门口捡到，请到物业领取", text(post, R.id.neighbor_item_introduction_tv));
        View reply = rows(pager.getChildAt(1).findViewById(R.id.base_listview)).get(0);
        // A reply row shows who wrote it, what they wrote and the post they wrote it on.
        assertEquals("李四", text(reply, R.id.neighbor_item_name_tv));
        assertEquals("是黑色钥匙扣的吗？", text(reply, R.id.neighbor_item_comment_tv));
        assertEquals("捡到钥匙一串", text(reply, R.id.neighbor_item_content_tv));
    }

    @Test
    public void communityNotices() throws Exception {
        signIn();
        // The notice is put into the local push message store before any screen is built, so the
        // hub can count it when it is created.
        PushMessageService.getService(org.robolectric.RuntimeEnvironment.getApplication())
                .insert(new PushMessage(null, "电梯年检", "m1", null, "notice", false, "2026-12-16 09:00", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_communication_lt).performClick();
        CommunicationActivity hub = open(main, CommunicationActivity.class);
        // the unread notice shows on the tile's badge
        View badge = hub.findViewById(R.id.convenient_life_note_tv).findViewById(R.id.menu_tag_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());

        hub.findViewById(R.id.convenient_life_note_tv).performClick();
        NoticeListActivity notices = open(hub, NoticeListActivity.class);
        // The list is expected to hold two notices, with the expected text in row 0.
        waitFor(() -> rows(notices.findViewById(R.id.base_listview)).size() == 2);
        View row = rows(notices.findViewById(R.id.base_listview)).get(0);
        assertEquals("2栋电梯12月22日年检，暂停使用半天", text(row, R.id.message_list_item_content));
        // The click goes to the row's inner layout, which carries the listener that opens the
        // detail.
        row.findViewById(R.id.message_list_item_lt).performClick();
        NoticeDetailActivity notice = open(notices, NoticeDetailActivity.class);
        // The detail's title must match the notice inserted locally above.
        assertEquals("电梯年检", text(notice.getWindow().getDecorView(), R.id.product_title_tv));
        // opening the notices marked them read: the badge is gone on return
        assertEquals(View.INVISIBLE, Robolectric.buildActivity(CommunicationActivity.class).setup().get()
                .findViewById(R.id.convenient_life_note_tv).findViewById(R.id.menu_tag_tv).getVisibility());
    }

    @Test
    public void feedAsksForTheNextPageOnPullUp() throws Exception {
        // Eleven more posts by another member in community c1 join the three seeded ones, 14 in
        // all, which is more than a first page of 10.
        for (int i = 0; i < 11; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("memberId", "nb1");
            row.addProperty("communityId", "c1");
            row.addProperty("type", 0);
            row.addProperty("title", "活动" + i);
            row.addProperty("createDate", "2026/12/10 10:00:00");
            server.store.insert("dynamics", "dynamicId", row);
        }
        // Waiting for exactly 10 rows confirms that the first page stops at ten.
        MainActivity main = neighbourhoodTab(10);
        XListView list = (XListView) main.findViewById(R.id.xlist_view);
        // the footer, tapped or pulled, loads page 2 after page 1
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // After page 2 arrives all 14 rows show; the 11 added posts sort ahead of the seeded ones,
        // which puts the newest seeded post at index 11.
        waitFor(() -> rows(list).size() == 14);
        assertEquals("捡到钥匙一串", text(rows(list).get(11), R.id.content_tv));
    }

    @Test
    public void tappingThePostRowDropsTheReplyTarget() throws Exception {
        // A comment is tapped first to set a reply target, so that the click on the post can be
        // seen to clear it.
        NeighborZoneDetailActivity detail = detail("103", 2);
        rows(detail.findViewById(R.id.base_listview)).get(1).findViewById(R.id.comment_item_content_tv).performClick();
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.base_listview)).getRefreshableView();
        // position 0 is the pull-to-refresh header, 1 the post
        list.performItemClick(null, 1, 0);
        // The plain prompt is back, meaning the target is cleared; the text then lands as a
        // comment on 103 and the replies table stays empty.
        assertEquals("请输入评论", ((EditText) detail.findViewById(R.id.comment_et)).getHint().toString());
        send(detail, "谢谢大家", 3);
        assertEquals("103", server.store.first("comments", "content", "谢谢大家").get("dynamicId").getAsString());
        assertTrue(server.store.table("replies").isEmpty());
    }

    @Test
    public void emptyOrRefusedInputsStayOnScreen() throws Exception {
        // Post 102 is expected with no comments, which leaves a single row.
        NeighborZoneDetailActivity detail = detail("102", 1);
        // The toast is checked with no wait, so the empty input is caught on the device before any
        // request.
        detail.findViewById(R.id.commit_comment_tv).performClick();
        assertEquals(detail.getString(R.string.neighbor_comment_empty_str), ShadowToast.getTextOfLatestToast());
        // the post is gone meanwhile: the server's refusal is shown and the words are kept
        server.store.table("dynamics").remove(server.store.first("dynamics", "dynamicId", "102"));
        type(detail, R.id.comment_et, "还需要吗");
        detail.findViewById(R.id.commit_comment_tv).performClick();
        waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The typed words survive the refusal, so the member can send them again.
        assertEquals("还需要吗", ((EditText) detail.findViewById(R.id.comment_et)).getText().toString());

        // The publishing screen is built with type 1 in its intent; with this type the test
        // proceeds without answering any picker.
        NeighborhoodReleaseActivity release = Robolectric.buildActivity(NeighborhoodReleaseActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        type(release, R.id.content_et, "没有标题");
        release.findViewById(R.id.right).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        // The table size has not grown, so the missing title was caught before anything was sent.
        assertEquals("nothing posted", 3, server.store.table("dynamics").size());
    }

    @Test
    public void recyclerFeedWorksWhenStarted() throws Exception {
        signIn();
        // NeighborhoodActivity is built alone with type 0 to check its RecyclerView feed.
        NeighborhoodActivity grid = Robolectric.buildActivity(NeighborhoodActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler_view);
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        // A holder is created and bound by hand, so that row 0 can be read whether or not the
        // recycler has laid out its children in the test.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, 0);
        assertEquals("周末亲子烧烤", text(holder.itemView, R.id.content_tv));
        holder.itemView.findViewById(R.id.content_lt).performClick();
        // Tapping the row's content starts the detail with post 101 as dynamicId.
        assertEquals("101", shadowOf(grid).getNextStartedActivity().getStringExtra("dynamicId"));
    }
}
