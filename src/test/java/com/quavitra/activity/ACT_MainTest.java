/*
 * Runs the main dashboard and the widgets it is made of under Robolectric against a LocalServer,
 * with records written through Data and accounts made through Accounts. Every activity is built
 * through a controller kept in opened so that tearDown can destroy it, and the process-wide
 * singletons the tests touch, SettingManager and BluetoothState, are reset around each test. Tests
 * drive the screen with clicks, local broadcasts, lifecycle steps and direct method calls, and
 * check the pager's pages, the drawer, started intents, toasts and dialogs. Figures appear only
 * after a load, so checks poll with Data.until.
 */
package com.quavitra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.wearable.ble.connectmanager.BluetoothState;
import com.google.gson.JsonObject;
import com.baidu.wearable.plan.Plan;
import com.baidu.wearable.preference.PlanPreference;
import com.baidu.wearable.preference.ProfilePreference;
import com.baidu.wearable.tracker.TrackerHelper;
import com.baidu.wearable.ui.activities.DfuActivity;
import com.baidu.wearable.ui.activities.device.AddDeviceGuidActivity_connect;
import com.oppo.sportdetector.manager.SettingManager;
import com.oppo.sportdetector.utils.SlidingMenu;
import com.oppo.sportdetector.widget.BitmapWidget;
import com.oppo.sportdetector.widget.MainBtn;
import com.oppo.wearable.server.LocalServer;
import com.oppo.wearable.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ACT_MainTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // SettingManager keeps the first context it got; each test has a new application.
        Field instance = SettingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = LocalServer.startForApp();
    }

    @After
    public void stopServer() {
        // ACT_Main's receivers sit in the process-wide LocalBroadcastManager until it is destroyed.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // BluetoothState is one instance for all tests; the device test leaves it connected with
        // device information, so both are cleared here.
        BluetoothState.getInstance().setBleState(BluetoothState.STATE_NONE, null);
        BluetoothState.getInstance().clearAllDeviceInfo();
    }

    /**
     * JUnit makes a new instance of the class for each test, so this list holds only the current
     * test's controllers.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * setup takes the activity through create, start and resume; the controller is recorded so
     * tearDown can destroy it.
     */
    private ACT_Main open() {
        ActivityController<ACT_Main> controller = Robolectric.buildActivity(ACT_Main.class).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the next one, or null
        // when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page of the pager at position. */
    private static View page(ACT_Main activity, int position) {
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // The view is null until the fragment has been created, which is why callers first wait
        // for a non-null page.
        android.app.Fragment fragment = (android.app.Fragment) ((com.quavitra.adapter.FragmentAdapter) pager.getAdapter()).getItem(position);
        return fragment.getView();
    }

    @Test
    public void todayShowsStepsCaloriesAndSleepOnTheirTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A goal of 3000 with 1000 + 500 = 1500 steps today gives Done 50.0%.
        PlanPreference.getInstance(app).saveTargetStep(3000);
        Data.sport(app, 0, 9, 0, 1000, 40, 800);
        Data.sport(app, 0, 14, 0, 500, 20, 400);
        // The night from 23:00 yesterday to 07:00 today is eight hours, shown as 8.00h on the
        // sleep page.
        Data.night(app, Data.at(1, 23, 0), Data.at(0, 7, 0));

        ACT_Main activity = open();
        Data.until(() -> page(activity, 0) != null && "1500".equals(text(page(activity, 0), R.id.value_)),
                () -> page(activity, 0) == null ? "no page" : text(page(activity, 0), R.id.value_));
        View step = page(activity, 0);
        assertEquals("Goal 3000.0", text(step, R.id.target_tv));
        assertEquals("Done 50.0%", text(step, R.id.per_));
        assertEquals("Steps", text(activity.getWindow().getDecorView(), R.id.act_title_name_tv));
        Map<Integer, Float> bars = Data.bars(activity.findViewById(R.id.bitmap_widget));
        // The chart scales steps against 2000, so the 1000 steps give 0.5, expected in column 10
        // of this chart.
        assertEquals(1000 / 2000f, bars.get(10), 1e-4);

        activity.findViewById(R.id.main_btn_calorie).performClick();
        // 40 + 20 = 60 calories on page 1, and the calorie button moves the pager there.
        Data.until(() -> page(activity, 1) != null && "60".equals(text(page(activity, 1), R.id.value_)));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_viewpager)).getCurrentItem());

        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        Data.until(() -> activity.findViewById(R.id.main_btn_sleep).isSelected());
        View sleep = page(activity, 2);
        Data.until(() -> "8.00h".equals(text(sleep, R.id.value_)));
        assertEquals("Fell asleep 23:00", text(sleep, R.id.per_));
        assertEquals("Got up 07:00", text(sleep, R.id.target_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sleep_detail).getVisibility());
        assertEquals("07:00", text(activity.findViewById(R.id.sleep_detail), R.id.end_time_tv));
    }

    @Test
    public void tabButtonsWithoutTheLayoutsAttributesAndAFullRowOfChartLabels() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A tab button made in code, and one declared without a text colour, show their parts.
        MainBtn made = new MainBtn(app);
        made.setSelected(true);
        assertTrue(made.findViewById(R.id.name_tv).isSelected());
        MainBtn declared = new MainBtn(app, Robolectric.buildAttributeSet().addAttribute(R.attr.name, "@string/step").build());
        assertEquals("Steps", text(declared, R.id.name_tv));

        // As many x labels as the row has places, after fewer: each place shows its own.
        BitmapWidget chart = new BitmapWidget(app);
        LinearLayout row = chart.findViewById(R.id.x_ll);
        String[] labels = new String[row.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "d" + i;
        }
        chart.setX(app.getResources().getStringArray(R.array.step_x));
        chart.setX(labels);
        for (int i = 0; i < labels.length; i++) {
            assertEquals(View.VISIBLE, row.getChildAt(i).getVisibility());
            assertEquals(labels[i], ((TextView) row.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void drawerOpensClosesAndLeadsToTheAccountScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<ACT_Main> controller = Robolectric.buildActivity(ACT_Main.class).setup();
        opened.add(controller);
        ACT_Main activity = controller.get();
        // The drawer counts as closed once it has scrolled right of 0; that offset is kept to
        // compare with after it closes again.
        Data.until(() -> activity.findViewById(R.id.sliding_menu).getScrollX() > 0);
        SlidingMenu menu = activity.findViewById(R.id.sliding_menu);
        int closed = menu.getScrollX();
        // Opening scrolls to 0 at once, with no wait.
        activity.onClick_UserCenter(null);
        assertEquals(0, menu.getScrollX());
        // "Activity" in the drawer closes it again.
        activity.findViewById(R.id.movement_tv).performClick();
        Data.until(() -> menu.getScrollX() == closed);

        // Without a saved token the head picture opens the login screen.
        activity.findViewById(R.id.user_head_iv).performClick();
        assertEquals(ACT_Login.class.getName(), next(activity).getComponent().getClassName());
        // Each row id is checked against the screen at the same index; next pops each intent, so
        // every click's own intent is read.
        int[][] rows = {{R.id.ranking_list_tv}, {R.id.target_tv_user_center}, {R.id.app_introduction_tv},
                {R.id.check_upgrade_tv}, {R.id.about_tv}, {R.id.setting_tv}};
        Class<?>[] screens = {ACT_RankingList.class, ACT_Objective.class, ACT_Guid.class, ACT_Upgrade.class,
                ACT_About.class, ACT_Setting.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i][0]).performClick();
            assertEquals(screens[i].getName(), next(activity).getComponent().getClassName());
        }

        // After login the name and the head picture show, and the head opens the user's info.
        File head = new File(app.getCacheDir(), "head.png");
        // The source path is relative, so it resolves against the working directory the tests run
        // in.
        Files.copy(Paths.get("res/drawable/energy_ring_step.png"), head.toPath());
        ProfilePreference profile = ProfilePreference.getInstance(app);
        profile.saveToken("t");
        profile.saveName("alice");
        profile.saveHead(head.getPath());
        Drawable before = ((ImageView) activity.findViewById(R.id.user_head_iv)).getDrawable();
        // The profile was saved after the screen came up, and only this pause and resume come
        // between, so the name and picture must be taken up on resume.
        controller.pause().resume();
        assertEquals("alice", text(activity.getWindow().getDecorView(), R.id.user_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_ll).getVisibility());
        // A different Drawable object shows the head picture was replaced.
        assertNotSame(before, ((ImageView) activity.findViewById(R.id.user_head_iv)).getDrawable());
        activity.findViewById(R.id.user_head_iv).performClick();
        assertEquals(ACT_UserInfo.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aNewMainScreenShowsTheStoredGoalAndNoneDone() throws Exception {
        // With nothing saved in PlanPreference the step page shows a goal of 10000 and nothing
        // done.
        ACT_Main activity = open();
        Data.until(() -> page(activity, 0) != null);
        assertEquals("Goal 10000.0", text(page(activity, 0), R.id.target_tv));
        assertEquals("Done 0.0%", text(page(activity, 0), R.id.per_));
    }

    @Test
    public void aNewMainScreenShowsTheStoredCalorieGoal() throws Exception {
        // Only the calorie figure 300 is checked, on page 1.
        Plan plan = new Plan();
        plan.steps = 10000;
        plan.calories = 300;
        plan.distance = 6000;
        PlanPreference.getInstance(RuntimeEnvironment.getApplication()).saveAllTargetPlan(plan);
        ACT_Main activity = open();
        Data.until(() -> page(activity, 1) != null);
        assertEquals("Goal 300.0", text(page(activity, 1), R.id.target_tv));
        assertEquals("Done 0.0%", text(page(activity, 1), R.id.per_));
    }

    @Test
    public void shareDrawsTheCardToAPngOrSaysItFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProfilePreference.getInstance(app).saveToken("t");
        ProfilePreference.getInstance(app).saveName("alice");
        Data.sport(app, 0, 9, 0, 1000, 40, 800);
        ACT_Main activity = open();
        Data.until(() -> "1000".equals(text(page(activity, 0), R.id.value_)));

        activity.onClick_Share(null);
        // The share intent is started only after the card has been drawn, so the test polls for
        // it.
        Data.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("1000", text(activity.getWindow().getDecorView(), R.id.sign_steps));
        assertEquals("alice", text(activity.getWindow().getDecorView(), R.id.tv_share_name));
        // The first four bytes must be the PNG signature 0x89 'P' 'N' 'G', read from the file at
        // the EXTRA_STREAM path.
        byte[] png = Files.readAllBytes(Paths.get(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertEquals('N', png[2]);
        assertEquals('G', png[3]);

        // After a sync the next card shows the new, longer figure in full.
        Data.sport(app, 0, 10, 0, 9000, 360, 7200);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.baidu.wearable.BRACELET_DATA_COLLECT")
                .putExtra("date", "").putExtra("sum_steps", 10000));
        Data.until(() -> "10000".equals(text(page(activity, 0), R.id.value_)));
        File card = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Deleting the old card lets the loop below see when the new one is written.
        card.delete();
        activity.onClick_Share(null);
        // Read as the picture is drawn, before the screen's own next layout pass.
        for (int i = 0; i < 2000 && !card.exists(); i++) {
            Thread.sleep(10);
        }
        TextView steps = activity.findViewById(R.id.sign_steps);
        assertEquals("10000", steps.getText().toString());
        int drawnWidth = steps.getWidth();
        steps.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The width the text was drawn with must equal its natural width, so the five-digit 10000
        // is not cut to the space the four-digit 1000 had.
        assertEquals(steps.getMeasuredWidth(), drawnWidth);
        Data.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Pops the second share intent, so the check after the failure sees none left.
        next(activity);

        // A snapshot that cannot be written says so.
        for (File dir : new File[]{app.getExternalCacheDir(), app.getCacheDir()}) {
            File file = new File(dir, "share_snapshot.png");
            file.delete();
            file.mkdirs();
        }
        activity.onClick_Share(null);
        Data.until(() -> activity.getString(R.string.str_share_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no share intent was started.
        assertNull(next(activity));
    }

    @Test
    public void completeInfoDialogFromTheGuideBroadcast() throws Exception {
        // The guide sends it before it opens the dashboard.
        Intent show = new Intent("com.quavitra.util.ACTION_SHOW_COMPLETEINFO_DIALOG");
        // A sticky broadcast is delivered when a receiver registers, so the screen opened after it
        // still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(show);
        ACT_Main activity = open();
        // From the second round on the broadcast is sent again to bring the dialog back; before
        // each cancel the count is not yet reached.
        for (int i = 0; i < 3; i++) {
            assertFalse(SettingManager.getInstance(activity).repulseThridCount());
            if (i > 0) {
                activity.sendStickyBroadcast(show);
            }
            Data.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_complete_info_cancel_btn).performClick();
        }
        // After the third cancel repulseThridCount reports true.
        assertTrue(SettingManager.getInstance(activity).repulseThridCount());

        // Even then the broadcast still brings the dialog up, and its confirm button opens
        // ACT_CreateInfo.
        activity.sendStickyBroadcast(show);
        Data.until(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_complete_info_sure_btn).performClick();
        assertEquals(ACT_CreateInfo.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void deviceStateTextFollowsTheBraceletAndOffersTheUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With Bluetooth on and no bracelet registered the state reads Add device and opens the
        // pairing guide.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ACT_Main phone = open();
        TextView state = phone.findViewById(R.id.state_device);
        assertEquals("Add device", state.getText().toString());
        state.performClick();
        assertEquals(AddDeviceGuidActivity_connect.class.getName(), next(phone).getComponent().getClassName());

        String address = "C0:11:22:33:44:55";
        TrackerHelper.getInstance(app).saveHandringRegisterInfo(address);
        BluetoothState.getInstance().setBleState(BluetoothState.STATE_CONNECTED, address);
        BluetoothState.getInstance().setDeviceInformation("Baidu", "M-Band", "1.0", "1.0.0");
        // The server holds 2.0.0 for the same first three fields the bracelet reports, against its
        // 1.0.0, with Faster sync as its message.
        server.fit().addRom("Baidu", "M-Band", "1.0", "2.0.0", "Faster sync", new byte[]{1, 2, 3});
        ACT_Main activity = open();
        TextView text = activity.findViewById(R.id.state_device);
        assertEquals("Bracelet connected", text.getText().toString());
        String[] expected = {"Bracelet disconnected", "Connecting…", "Bracelet connected"};
        // Status codes 0, 3 and 5 map to the texts at the same index, sent in that order for the
        // registered address.
        int[] status = {0, 3, 5};
        for (int i = 0; i < status.length; i++) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action.wearable.ble.connect.status")
                    .putExtra("extra.wearable.ble.connect.status", status[i])
                    .putExtra("extra.wearable.ble.connect.status.device.address", address));
            String want = expected[i];
            Data.until(() -> want.equals(text.getText().toString()));
        }

        // The server's newer firmware: the prompt comes up and yes opens the update screen.
        Data.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster sync", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Data.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dfu = next(activity);
        assertEquals(DfuActivity.class.getName(), dfu.getComponent().getClassName());
        assertEquals(address, dfu.getStringExtra(DfuActivity.DEVICE_ADDRESS_EXTRA));
        // The flag is polled because it may clear only some time after the dialog closes.
        Data.until(() -> !activity.mOtaDialogShowing);
    }

    @Test
    public void liveDataRefreshesThePagesAndBackTwiceLeaves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ACT_Main activity = open();
        Data.until(() -> page(activity, 0) != null);
        // The record is stored before the broadcast, so the stored sum agrees with the live 700.
        Data.sport(app, 0, 10, 0, 700, 30, 500);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.baidu.wearable.STEP_COLLECT")
                .putExtra("steps", 700).putExtra("calories", 30f).putExtra("distance_m", 500f));
        Data.until(() -> "700".equals(text(page(activity, 0), R.id.value_)));
        Data.sport(app, 0, 11, 0, 300, 10, 200);
        // A second record of 300 and sum_steps 1000: the page must show 700 + 300.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.baidu.wearable.BRACELET_DATA_COLLECT")
                .putExtra("date", "").putExtra("sum_steps", 1000));
        Data.until(() -> "1000".equals(text(page(activity, 0), R.id.value_)));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // The first back press only shows this toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager manager = System.getSecurityManager();
        // checkExit throws, so the System.exit of the second back becomes a SecurityException
        // carrying the status; checkPermission allows everything else, so the old manager can be
        // put back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            fail("the app did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(manager);
        }
        // Before leaving, the screen also started the home screen.
        assertTrue(next(activity).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void romUpdateCheckStopsWithTheScreenAndStartsAgainWithIt() throws Exception {
        ActivityController<ACT_Main> controller = Robolectric.buildActivity(ACT_Main.class).setup();
        opened.add(controller);
        // mHandler is read by reflection: MSG_Rom_Update is queued after setup, removed on stop
        // and queued again on restart and resume.
        Field field = ACT_Main.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(controller.get());
        assertTrue(handler.hasMessages(ACT_Main.MSG_Rom_Update));
        controller.pause().stop();
        assertFalse(handler.hasMessages(ACT_Main.MSG_Rom_Update));
        controller.restart().resume();
        assertTrue(handler.hasMessages(ACT_Main.MSG_Rom_Update));
    }

    @Test
    public void earlierDaysAreUploadedAndTheDayNoted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // bob starts with 100 steps on the server.
        String token = Accounts.userWithSteps(server, "bob", 100);
        ProfilePreference profile = ProfilePreference.getInstance(app);
        profile.saveToken(token);
        // Both upload flags are set two days back, so yesterday's steps and night are later than
        // what was last sent.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        profile.saveMomentTimeFlag(twoDaysAgo);
        profile.saveSleepTimeFlag(twoDaysAgo);
        Data.sport(app, 1, 9, 0, 4000, 150, 3000);
        Data.night(app, Data.at(2, 23, 0), Data.at(1, 7, 0));

        open();
        // Only days of the current month are sent (the code says so); on the 1st or 2nd there are none.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 2) {
            Data.until(() -> profile.getMomentTimeFlag() > twoDaysAgo && profile.getSleepTimeFlag() > twoDaysAgo);
            JsonObject bob = Accounts.post(server, "/wear/api/wear/services/userRanking", "token", token)
                    .getAsJsonObject("remessage");
            // 100 + 4000 = 4100 once yesterday's steps are uploaded.
            assertEquals("4100", bob.get("stepNumber").getAsString());
        } else {
            // On the 1st or 2nd nothing is sent, so the flag stays where it was set.
            assertEquals(twoDaysAgo, profile.getMomentTimeFlag());
        }
    }
}
