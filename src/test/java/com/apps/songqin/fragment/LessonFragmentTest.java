/*
 * Drives the course screen inside MainActivity against a StandInServer whose log records each call
 * as method and path. All requests run on one pool thread, so settle can wait for them and run
 * their answers on the main looper until nothing is left. Helpers reach the three filter tabs and
 * their drop-downs by fixed child indexes, fake drags for refresh and load more, and read back
 * shown ids and started intents. The tests trace the query each filter, segment, page and sign-in
 * state produces.
 */
package com.apps.songqin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.apps.songqin.R;
import com.apps.songqin.activity.LessonDetailActivity;
import com.apps.songqin.activity.LoginActivity;
import com.apps.songqin.activity.MainActivity;
import com.apps.songqin.activity.MyLessonActivity;
import com.apps.songqin.model.LessonModel;
import com.apps.songqin.util.Async;
import com.apps.songqin.util.Constant;
import com.apps.songqin.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The course screen as MainActivity hosts it, against the stand-in course server. */
@RunWith(RobolectricTestRunner.class)
public class LessonFragmentTest {
    /**
     * Ids of the first page under the default filters, ten rows.
     */
    private static final String PAGE1 = "101 102 103 104 105 106 107 108 109 110";
    private StandInServer server;
    private ThreadPoolExecutor pool;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        Async.BASE_URL = server.url();
        // One request thread: a task queued behind the requests ends after their answers were posted.
        pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Routing the client onto this pool lets settle see when requests have finished.
        Async.client.setThreadPool(pool);
        // Static settings the screen reads; reset so each test starts on the first segment and the
        // non-dianzi list.
        Constant.IS_DIANZI = false;
        Constant.flag = 0;
    }

    @After
    public void tearDown() {
        pool.shutdownNow();
        server.stop();
    }

    private void open(boolean signedIn) throws Exception {
        // The flag is written as the opposite of signedIn: open(false) stores true, which the tap
        // tests tie to sign-in, and open(true) stores false, which leads to the detail.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtil.FILE, 0).edit()
                .putBoolean("is_login", !signedIn).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** Lets every request finish and the main looper run their answers, until none is left. */
    private void settle() throws Exception {
        do {
            // An empty task queued behind the requests finishes only after them on the single
            // thread; the 10 s limit fails the test if one hangs.
            pool.submit(() -> { }).get(10, TimeUnit.SECONDS);
            // Running answers can start new requests, such as the list request after the
            // categories, so the loop repeats until the pool has no unfinished task.
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getCompletedTaskCount() < pool.getTaskCount());
    }

    /** Runs the fragment's delayed reloads (1000 ms) and the spinner's close (2000 ms). */
    private void later() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        settle();
    }

    private String shown() {
        ListView list = activity.findViewById(R.id.listView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((LessonModel.DataBean) list.getItemAtPosition(i)).getId());
        return String.join(" ", ids);
    }

    private String lastRequest() {
        return server.log.get(server.log.size() - 1);
    }

    /**
     * Tab i is child i of the menu's first child, and drop-down i is child i of the third child of
     * the menu's third child.
     */
    private ViewGroup menu(int child) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.dropDownMenu)).getChildAt(child);
    }

    private TextView tab(int index) {
        return (TextView) menu(0).getChildAt(index);
    }

    private ListView popup(int index) {
        return (ListView) ((ViewGroup) menu(2).getChildAt(2)).getChildAt(index);
    }

    private String names(ListView popup) {
        StringBuilder names = new StringBuilder();
        // Each row is built fresh through the adapter and its text read, giving names separated by
        // single spaces.
        for (int i = 0; i < popup.getCount(); i++) names.append(((TextView) popup.getAdapter().getView(i, null, popup)).getText()).append(' ');
        return names.toString().trim();
    }

    /** Opens tab's drop-down and picks row in it. */
    private void pick(int tab, int row) throws Exception {
        tab(tab).performClick();
        // The drop-down must be open before the row is clicked; position and id are both the row
        // index, row 0 being 全部.
        assertEquals(View.VISIBLE, popup(tab).getVisibility());
        popup(tab).performItemClick(null, row, row);
        settle();
    }

    private void segment(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A drag of dy px on the list (down is positive), then the fragment's delayed work. */
    private void pull(int dy) throws Exception {
        View layout = activity.findViewById(R.id.refreshLayout);
        // Starts at the layout's centre and moves a tenth of dy, then all of it, before lifting:
        // pull(300) goes y, y+30, y+300, y+300, all with the same time.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, y + dy / 10f, y + dy, y + dy};
        for (int i = 0; i < 4; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, ys[i], 0));
        later();
    }

    private void scrollTo(boolean end) {
        ListView list = activity.findViewById(R.id.listView);
        // Selecting the last row puts the list at its end, where an upward pull loads the next
        // page.
        list.setSelection(end ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tapRow(int position) {
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startLoadsCategoriesBuildsFiltersAndShowsPageOne() throws Exception {
        // Opening sends the category request first, then page 1 with every filter still empty.
        open(false);
        assertEquals("[POST /course/category, GET /course/explore?categoryId=52&leibie=&page=1&xueduan=&zxueke=]", server.log.toString());
        assertEquals("类型 学科 阶段", tab(0).getText() + " " + tab(1).getText() + " " + tab(2).getText());
        assertEquals("全部 直播课 录播课", names(popup(0)));
        assertEquals("全部 综合素质 教育知识与能力 学科知识与教学能力", names(popup(1)));
        assertEquals("全部 幼儿 小学 中学", names(popup(2)));
        assertEquals(PAGE1, shown());
    }

    @Test
    public void pickingAFilterReloadsPageOneWithIt() throws Exception {
        open(false);
        // Row 2 of the stage list is 小学: it becomes xueduan=2, the other two filters go out as 0
        // instead of empty, and the drop-down closes.
        pick(2, 2);
        assertEquals("GET /course/explore?categoryId=52&leibie=0&page=1&xueduan=2&zxueke=0", lastRequest());
        assertEquals("102 104 109 111 112", shown());
        assertEquals("小学", tab(2).getText());
        assertEquals(View.GONE, popup(2).getVisibility());
    }

    @Test
    public void everyPickSendsAllThreeFilterValues() throws Exception {
        open(false);
        // Here each row index equals its sent value: type row 1 gives leibie=1, subject row 2
        // zxueke=2, stage row 3 xueduan=3.
        pick(0, 1);
        pick(1, 2);
        pick(2, 3);
        assertEquals("GET /course/explore?categoryId=52&leibie=1&page=1&xueduan=3&zxueke=2", lastRequest());
        assertEquals("106", shown());
    }

    @Test
    public void switchingTheSegmentRebuildsSubjectsAndReloads() throws Exception {
        open(false);
        // The second segment switches to categoryId=53, sends the subject as xueke rather than
        // zxueke, and rebuilds the subject list.
        segment(R.id.jiaoshizhaipin);
        assertEquals("GET /course/explore?categoryId=53&leibie=0&page=1&xueduan=0&xueke=0", lastRequest());
        assertEquals("201 202 203 204", shown());
        assertEquals("全部 教育综合知识 公共基础知识 学科专业知识", names(popup(1)));
        segment(R.id.dianzi);
        assertEquals("301 302 303", shown());
        segment(R.id.jiaoshizige);
        assertEquals("全部 综合素质 教育知识与能力 学科知识与教学能力", names(popup(1)));
        assertEquals(PAGE1, shown());
    }

    @Test
    public void segmentSwitchResetsTheSubjectAndKeepsTheTypeAndStage() throws Exception {
        open(false);
        pick(1, 1);
        pick(0, 2);
        pick(2, 3);
        assertEquals("103", shown());
        // Switching segment keeps leibie=2, xueduan=3 and the 中学 label, but resets the subject to
        // 0.
        segment(R.id.jiaoshizhaipin);
        assertEquals("GET /course/explore?categoryId=53&leibie=2&page=1&xueduan=3&xueke=0", lastRequest());
        assertEquals("202", shown());
        assertEquals("中学", tab(2).getText());
        // In this segment row 2 is sent as xueke=12, so subject values are not row indexes.
        pick(1, 2);
        assertEquals("GET /course/explore?categoryId=53&leibie=2&page=1&xueduan=3&xueke=12", lastRequest());
        assertEquals("202", shown());
    }

    @Test
    public void startOnTheStoredSecondSegmentOffersItsSubjects() throws Exception {
        // A stored flag of 2 makes the first list request use category 53 with its xueke
        // parameter, still empty.
        Constant.flag = 2;
        open(false);
        assertEquals("GET /course/explore?categoryId=53&leibie=&page=1&xueduan=&xueke=", lastRequest());
        assertEquals("全部 教育综合知识 公共基础知识 学科专业知识", names(popup(1)));
        pick(1, 2);
        assertEquals("GET /course/explore?categoryId=53&leibie=0&page=1&xueduan=0&xueke=12", lastRequest());
        assertEquals("202", shown());
    }

    @Test
    public void failedRequestsSaySoAndAnAnswerAfterLeavingIsIgnored() throws Exception {
        // With the server down the requests fail and the screen shows the network-failure toast.
        server.stop();
        open(false);
        assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        server = StandInServer.start(0);
        Async.BASE_URL = server.url();
        // The category answer comes after the screen was left.
        CountDownLatch held = new CountDownLatch(1);
        // Blocking the only pool thread holds the new category request in the queue until the
        // fragment is removed.
        pool.submit(() -> { held.await(); return null; });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().remove(fm.getFragments().get(0)).commitNow();
        held.countDown();
        settle();
        // The new server saw only the category request: its answer, arriving after removal,
        // started no list request.
        assertEquals("[POST /course/category]", server.log.toString());
    }

    @Test
    public void pullingRefreshesThenLoadsMoreUntilTheLastPage() throws Exception {
        open(false);
        // A downward pull refreshes page 1, now with the filters sent as 0; that is the third
        // request.
        pull(300);
        assertEquals(3, server.log.size());
        assertEquals("GET /course/explore?categoryId=52&leibie=0&page=1&xueduan=0&zxueke=0", lastRequest());
        assertEquals(PAGE1, shown());
        scrollTo(true);
        pull(-300);
        // An upward pull at the end loads page 2, which appends 111 112 113 without a toast.
        assertEquals("GET /course/explore?categoryId=52&leibie=0&page=2&xueduan=0&zxueke=0", lastRequest());
        assertEquals(PAGE1 + " 111 112 113", shown());
        assertNull(ShadowToast.getLatestToast());
        scrollTo(true);
        pull(-300);
        // The third pull sends nothing: the log stays at four and the no-more toast shows.
        assertEquals(4, server.log.size());
        assertEquals("没有更多啦O(∩_∩)O", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageOneReplacesTheListAndItsAnswerDecidesTheEnd() throws Exception {
        open(false);
        scrollTo(true);
        pull(-300);
        assertEquals(PAGE1 + " 111 112 113", shown());
        scrollTo(false);
        // A refresh replaces the list with page 1 only, and a load more after it asks for page 2
        // again.
        pull(300);
        assertEquals(PAGE1, shown());
        scrollTo(true);
        pull(-300);
        assertEquals("GET /course/explore?categoryId=52&leibie=0&page=2&xueduan=0&zxueke=0", lastRequest());
        assertEquals(PAGE1 + " 111 112 113", shown());
        // Stage row 1, 幼儿, reloads page 1 with only 101 and 110.
        pick(2, 1);
        assertEquals("101 110", shown());
    }

    @Test
    public void tappingACourseSignedOutOpensSignIn() throws Exception {
        open(false);
        Intent next = tapRow(2);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
    }

    @Test
    public void tappingACourseSignedInOpensItsDetail() throws Exception {
        open(true);
        Intent next = tapRow(2);
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries row 2's id, title and type, and the detail screen shows the
        // title and a course line built from them.
        assertEquals("103 综合素质·中学精讲 录播课", next.getStringExtra("id") + " " + next.getStringExtra("title") + " " + next.getStringExtra("type"));
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class, next).setup().get();
        ViewGroup content = detail.findViewById(android.R.id.content);
        assertEquals("综合素质·中学精讲\n课程 103 · 录播课", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingMyCoursesOpensThem() throws Exception {
        open(false);
        activity.findViewById(R.id.wodekecheng).performClick();
        assertEquals(MyLessonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shownAgainTheScreenReappliesTheSegmentConstantHolds() throws Exception {
        open(false);
        FragmentManager fm = activity.getSupportFragmentManager();
        LessonFragment fragment = (LessonFragment) fm.getFragments().get(0);
        // Changing the flag while hidden: showing the fragment again reloads for category 53 and
        // checks its button.
        Constant.flag = 2;
        fm.beginTransaction().hide(fragment).commitNow();
        fm.beginTransaction().show(fragment).commitNow();
        settle();
        assertEquals("201 202 203 204", shown());
        assertTrue(((RadioButton) activity.findViewById(R.id.jiaoshizhaipin)).isChecked());
        // With IS_DIANZI also set, the next show picks the dianzi list even though the flag is
        // still 2.
        Constant.IS_DIANZI = true;
        fm.beginTransaction().hide(fragment).commitNow();
        fm.beginTransaction().show(fragment).commitNow();
        settle();
        assertEquals("301 302 303", shown());
    }
}
