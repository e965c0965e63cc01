/*
 * Runs the ranking and look-at-them screens against a local server that is seeded with users and
 * their step counts. The ranking list puts the top three in a single head row with their names and
 * head pictures. Lower users follow as plain rows that carry their rank. The look screen reads the
 * stored login token: without one it only shows a toast, and with one it lists that user's points,
 * steps and mileage. The last test builds the look adapter directly to check that a recycled row
 * does not keep the previous user's picture.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.wearable.preference.ProfilePreference;
import com.oppo.wearable.R;
import com.oppo.wearable.server.LocalServer;
import com.quavitra.Entity.OtherUser;
import com.quavitra.adapter.LookTheyExpandableListAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ranking from the moments several users uploaded, and "look at them" for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ACT_RankingListTest {

    /**
     * Started before and stopped after every test, so users created in one test never appear in
     * another test's ranking.
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The list gets its adapter only after the ranking has loaded, so this helper waits on that
     * condition before returning the adapter.
     */
    private static ListAdapter ranking(ACT_RankingList activity) throws Exception {
        ListView list = activity.findViewById(R.id.listview);
        Data.until(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void topThreeInTheHeadWithHeadsAndTheRestInOrder() throws Exception {
        // Users are added out of step order, so the expected order only holds if the screen sorts
        // by steps, highest first.
        Accounts.userWithSteps(server, "carol", 3000);
        Accounts.userWithSteps(server, "dave", 1000);
        Accounts.userWithSteps(server, "alice", 5000);
        Accounts.userWithSteps(server, "erin", 500);
        Accounts.userWithSteps(server, "bob", 4000);

        ACT_RankingList activity = Robolectric.buildActivity(ACT_RankingList.class).setup().get();
        ListAdapter adapter = ranking(activity);
        // Position 0 is the head row that holds places one to three, not a single user.
        View head = adapter.getView(0, null, null);
        assertEquals("alice", text(head, R.id.rankinglist_first_place_name_tv));
        assertEquals("bob", text(head, R.id.rankinglist_second_place_name_tv));
        assertEquals("carol", text(head, R.id.rankinglist_third_place_name_tv));
        // Five users give 3 rows: one head row for the top three, plus one row each for the fourth
        // and fifth users.
        assertEquals(3, adapter.getCount());
        View fourth = adapter.getView(1, null, null);
        assertEquals("dave", text(fourth, R.id.rankinglist_item_name));
        // The rank is shown as text, and it counts users, not rows: the fourth user sits in
        // adapter row 1 but reads "4".
        assertEquals("4", text(fourth, R.id.rankinglist_item_ranking));
        assertEquals("erin", text(adapter.getView(2, null, null), R.id.rankinglist_item_name));

        ImageView firstHead = head.findViewById(R.id.rankinglist_first_place_head_iv);
        Drawable placeholder = activity.getResources().getDrawable(R.drawable.login_default_head);
        // The head picture starts as the default placeholder and changes only when its download
        // finishes, so the test waits for the drawable's constant state to differ from the
        // placeholder's.
        Data.until(() -> firstHead.getDrawable().getConstantState() != placeholder.getConstantState());
    }

    @Test
    public void fewerThanThreeUsersShowWhatThereIs() throws Exception {
        Accounts.userWithSteps(server, "alice", 5000);
        Accounts.userWithSteps(server, "bob", 4000);

        ACT_RankingList activity = Robolectric.buildActivity(ACT_RankingList.class).setup().get();
        ListAdapter adapter = ranking(activity);
        View head = adapter.getView(0, null, null);
        assertEquals("alice", text(head, R.id.rankinglist_first_place_name_tv));
        assertEquals("bob", text(head, R.id.rankinglist_second_place_name_tv));
        // With only two users, the third place still exists in the head row but is left with empty
        // text.
        assertEquals("", text(head, R.id.rankinglist_third_place_name_tv));
        // Even a head row that is only partly filled counts as one row, and no plain rows follow
        // it.
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void lookAtThemShowsTheUsersFiguresOrAsksToLogIn() throws Exception {
        ACT_RankingList ranking = Robolectric.buildActivity(ACT_RankingList.class).setup().get();
        // The click handler does not use its view argument, so null is enough to trigger it.
        ranking.onClick_Look(null);
        assertEquals(ACT_LookThey.class.getName(),
                shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());

        // No token has been saved yet, so building the look screen should produce only the
        // not-logged-in toast.
        Robolectric.buildActivity(ACT_LookThey.class).setup();
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        String token = Accounts.userWithSteps(server, "alice", 5000);
        // The token is saved in the application-wide profile so that the next look screen finds a
        // logged-in user.
        ProfilePreference.getInstance(RuntimeEnvironment.getApplication()).saveToken(token);
        ACT_LookThey activity = Robolectric.buildActivity(ACT_LookThey.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.look_they_user_ev);
        Data.until(() -> list.getExpandableListAdapter() != null);
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("alice", text(group, R.id.network_user_group_name_tv));
        // For a user with 5000 steps, the group row should show 250 points, and its child row
        // should show 5000 steps and a mileage of 5.0.
        assertEquals("250", text(group, R.id.network_user_group_point_number_tv));
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("5000", text(child, R.id.network_user_child_walk_number_tv));
        assertEquals("5.0", text(child, R.id.network_user_child_mileage_number_tv));
    }

    @Test
    public void aReusedLookRowShowsItsOwnUsersHead() throws Exception {
        Accounts.userWithSteps(server, "alice", 5000);
        OtherUser alice = new OtherUser();
        alice.setUserImg("alice.png");
        OtherUser bob = new OtherUser();
        Context app = RuntimeEnvironment.getApplication();
        // The adapter is built directly with two users: the first has a picture name and the
        // second has none. This isolates what a recycled row shows.
        LookTheyExpandableListAdapter adapter = new LookTheyExpandableListAdapter(app, Arrays.asList(alice, bob));
        View row = adapter.getGroupView(0, false, null, null);
        ImageView head = row.findViewById(R.id.network_user_group_head_iv);
        Drawable.ConstantState placeholder = app.getResources().getDrawable(R.drawable.login_default_head).getConstantState();
        // The first row is used only after its own picture has replaced the placeholder.
        Data.until(() -> head.getDrawable().getConstantState() != placeholder);
        // Passing the row back as convertView must return the same view, and it must be reset to
        // the placeholder, because the second user has no picture.
        assertSame(row, adapter.getGroupView(1, false, row, null));
        assertSame(placeholder, head.getDrawable().getConstantState());
    }
}
