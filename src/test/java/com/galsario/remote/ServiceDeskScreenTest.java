package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galsario.braravik.BitFlags;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.remote.dialog.servicedesk.SupportSessionDetailDialog;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.servicedesk.ServiceDeskManager;
import com.galsario.remote.servicedesk.work.ChannelListWorker;
import com.galsario.remote.session.SessionSingleActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import common.CommonResources;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.web.WebSocketStandIn;

/**
 * The service desk's channel screen for a member of a support team, opened from the service tab that the service desk's
 * link opens: it lists the channel's support sessions that the web stand-in holds, and a session created in a channel
 * shows its share link and PIN; a session's actions take, end, join (after the customer's permission), assign, invite,
 * transfer and comment; a card channel makes calling cards, whose rows name their technicians, and a session's details
 * send the calling card; a session's log shows (an empty one its empty page) and
 * takes notes where the device policy allows it; the live updates bring new sessions and the new rows of an open
 * session log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServiceDeskScreenTest {
    @Rule
    public final StartRunner.SignedInApp ann = new StartRunner.SignedInApp();

    /** The channel screen the test opened, if any. */
    private Activity channel;
    /** The channel the test opened. */
    private int helpdesk;
    /** The live-update service the service desk follows, if the test started it. */
    private WebSocketStandIn live;

    @After
    public void forgetTheTeam() {
        // the session's details closed as a user leaves them (the dialog stops its log work), which the test's end
        // does not do: the log work's results go through one process-wide live data
        Fragment details = channel == null ? null
                : ((FragmentActivity) channel).getSupportFragmentManager().findFragmentByTag("SupportSessionDetailDialog");
        if (details != null) {
            ((DialogFragment) details).dismissNow();
        }
        // then the service desk's manager, which keeps its listeners (the screens of this test) and follows the live
        // updates for the whole process
        ServiceDeskManager.getInstance().stop(channel);
        if (live != null) {
            live.close();
        }
        // and the device policy one process-wide manager: the capabilities a test asked for go
        if (PolicyManager.getInstance().getPolicy() != null) {
            PolicyManager.getInstance().updatePolicy(new Gson().fromJson("{\"backend_info\":{}}", BraravikPolicySRCJson.class));
        }
    }

    @Test
    public void theChannelScreenListsItsSupportSessions() throws Exception {
        Activity screen = openChannel("Printer jam");

        String shown = String.join("\n", StartRunner.describe(screen.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("Printer jam"));
    }

    @Test
    public void theSearchKeepsTheSessionsWhoseNameHoldsTheText() throws Exception {
        Activity screen = openChannel("Printer jam", "Lost password", "printer cable");

        // the toolbar's Search (its icon), then the text typed into the field it opens
        View search = screen.findViewById(AppResources.Id.search);
        assertNotNull(((TextView) search).getCompoundDrawables()[0]);
        StartRunner.tap(search);
        EditText field = screen.findViewById(androidx.appcompat.R.id.search_src_text);
        assertEquals(screen.getString(R.string.service_desk_search_hint), String.valueOf(field.getHint()).trim());
        field.setText("Printer");
        StartRunner.idle();

        // the name must hold the text as typed, capitals included
        List<String> shown = shown(screen);
        assertTrue(shown.toString(), shown.contains("text: Printer jam"));
        assertTrue(shown.toString(), !shown.contains("text: Lost password") && !shown.contains("text: printer cable"));
        // no session matches: the list says so
        field.setText("Scanner");
        StartRunner.idle();
        assertTrue(shown(screen).toString(), shown(screen).contains("text: " + screen.getString(R.string.service_desk_search_empty)));
    }

    @Test
    public void theSortMenuOrdersTheSessionsByTheChoicesTapped() throws Exception {
        Activity screen = openChannel("Printer jam", "Lost password", "Scanner offline");
        List<String> sessions = rows("Lost password", "Printer jam", "Scanner offline");

        // the list's sort button, then the menu's words: by name, descending, then ascending
        StartRunner.tap(screen.findViewById(R.id.session_sort));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StartRunner.tap(StartRunner.withText(menu, screen.getString(R.string.sort_by_name)));
        StartRunner.tap(StartRunner.withText(menu, screen.getString(R.string.sort_descending)));
        assertEquals(rows("Scanner offline", "Printer jam", "Lost password"),
                shown(screen).stream().filter(sessions::contains).collect(Collectors.toList()));
        StartRunner.tap(StartRunner.withText(menu, screen.getString(R.string.sort_ascending)));
        assertEquals(sessions, shown(screen).stream().filter(sessions::contains).collect(Collectors.toList()));
    }

    @Test
    public void aSessionCreatedInAnEmptyChannelShowsItsShareLinkAndPin() throws Exception {
        Activity screen = openChannel();
        // a channel ann may open sessions in (bit 1)
        ann.web.setChannelPermission("7", helpdesk, 1 | 1 << 1);
        reload(screen);

        // the empty channel's create button -> the session's name -> create
        StartRunner.tap(screen.findViewById(AppResources.Id.e1));
        StartRunner.idle();
        View form = StartRunner.roots(screen).get(StartRunner.roots(screen).size() - 1);
        ((EditText) form.findViewById(AppResources.Id.et_name)).setText("Printer jam");
        StartRunner.tap(form.findViewById(AppResources.Id.bt_create));
        StartRunner.settle();

        // the result shows the session's share link, and its PIN tab the PIN the service made for the session
        List<String> shown = shown(screen);
        assertTrue(shown.toString(), shown.stream().anyMatch(line -> line.startsWith("text: " + ann.web.url() + "/ss/")));
        View result = StartRunner.roots(screen).get(StartRunner.roots(screen).size() - 1);
        StartRunner.tap(((TabLayout) result.findViewById(AppResources.Id.tab_layout)).getTabAt(1).view);
        List<String> pin = shown(screen);
        assertTrue(pin.toString(), pin.stream().anyMatch(line -> line.matches("text: \\d{6}")));
    }

    @Test
    public void aTechnicianTakesASessionAndEndsIt() throws Exception {
        ann.web.account("ann@example.org").teamMemberId = 70;
        Activity screen = openChannel("Printer jam");

        // the session's actions: an unassigned session can be taken
        tapSession(screen, "Printer jam");
        assertTrue(StartRunner.click(screen, "Take"));
        StartRunner.settle();

        // taken by ann, it offers release instead
        tapSession(screen, "Printer jam");
        List<String> actions = shown(screen);
        assertTrue(actions.toString(), actions.contains("link: Release") && !actions.contains("link: Take"));

        // ended after the confirmation, it shows as closed
        assertTrue(StartRunner.click(screen, "End session"));
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(AppResources.StringIds.endSessionButton)));
        StartRunner.settle();
        assertTrue(shown(screen).toString(), shown(screen).contains("text: " + screen.getString(AppResources.StringIds.session_state_2)));
    }

    @Test
    public void aTechnicianJoinsTheCustomersComputerOnceTheCustomerAllowsIt() throws Exception {
        ann.web.account("ann@example.org").teamMemberId = 70;
        Activity screen = openChannel("Printer jam");
        int session = ann.web.supportSessionId("7", "Printer jam");
        // the customer's computer came in with the session's code, and the channel lets ann join sessions (bit 16)
        ann.web.connectCustomer("7", session, "Reception PC");
        ann.web.setChannelPermission("7", channelOf(session), 1 | 1 << 16);
        tapSession(screen, "Printer jam");
        assertTrue(StartRunner.click(screen, "Take"));
        StartRunner.settle();
        reload(screen);

        // joining asks the customer for the permission first
        tapSession(screen, "Printer jam");
        assertTrue(shown(screen).toString(), StartRunner.click(screen, "Join"));
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(AppResources.StringIds.permissionRequestButton)));
        StartRunner.settle();
        assertTrue(ann.web.supportSessionJson("7", session).get("requesting_permission_id").getAsInt() > 0);

        // not answered yet: ann is asked again, and nothing starts
        tapSession(screen, "Printer jam");
        assertTrue(StartRunner.click(screen, "Join"));
        StartRunner.settle();
        assertTrue(shown(screen).toString(), shown(screen).contains("text: " + screen.getString(AppResources.StringIds.permissionRequestTitle)));
        assertTrue(StartRunner.click(screen, screen.getString(CommonResources.CommonStrings.cancel)));
        StartRunner.idle();
        assertNull(startedSession(screen));

        // allowed on the customer's computer: the session screen opens
        ann.web.grantPermission("7", session);
        tapSession(screen, "Printer jam");
        assertTrue(StartRunner.click(screen, "Join"));
        StartRunner.settle();
        assertNotNull(startedSession(screen));
    }

    @Test
    public void aSessionIsAssignedToAnotherTechnicianOfItsChannel() throws Exception {
        Activity screen = openChannel("Printer jam");
        int session = ann.web.supportSessionId("7", "Printer jam");
        ann.web.addTechnician("7", channelOf(session), 71, "bob@example.org");

        tapSession(screen, "Printer jam");
        // the technician row lists the channel's technicians; bob is picked and the assignment confirmed
        pickTechnician(screen, "Assign technician", "bob@example.org");

        assertEquals(71, ann.web.supportSessionJson("7", session).get("assignee_id").getAsInt());
        // assigned, the session offers release instead of take
        tapSession(screen, "Printer jam");
        List<String> actions = shown(screen);
        assertTrue(actions.toString(), actions.contains("link: Release") && !actions.contains("link: Take"));
    }

    @Test
    public void aTechnicianOfTheChannelIsInvitedToHelpInASession() throws Exception {
        Activity screen = openChannel("Printer jam");
        int session = ann.web.supportSessionId("7", "Printer jam");
        ann.web.addTechnician("7", channelOf(session), 71, "bob@example.org");

        tapSession(screen, "Printer jam");
        // the first assistant's row lists the channel's technicians; bob is picked and invited
        pickTechnician(screen, "Invite technicians", "bob@example.org");

        JsonObject helped = ann.web.supportSessionJson("7", session);
        assertEquals(71, helped.get("assistant_1_id").getAsInt());
        assertEquals(0, helped.get("assistant_2_id").getAsInt());
    }

    @Test
    public void aSessionTransferredToAnotherChannelLeavesThisOne() throws Exception {
        Activity screen = openChannel("Printer jam", "Lost password");
        int session = ann.web.supportSessionId("7", "Printer jam");
        // a channel ann may transfer sessions to (bit 3), bob its technician
        int printers = ann.web.addChannel("7", "Printers");
        ann.web.setChannelPermission("7", printers, 1 | 1 << 3);
        ann.web.addTechnician("7", printers, 71, "bob@example.org");

        tapSession(screen, "Printer jam");
        List<UUID> earlier = channelListWorks(screen).stream().map(WorkInfo::getId).collect(Collectors.toList());
        assertTrue(StartRunner.click(screen, "Transfer"));
        // the team's channels come from a work due 30 ms after the dialog opens: WorkManager holds it back until 30 ms
        // have passed on the wall clock, then hands it on through a post on the main loop, due on the paused clock;
        // both clocks move on until it has run
        WebScreens.await(() -> channelListWorks(screen).stream()
                .anyMatch(work -> !earlier.contains(work.getId()) && work.getState() == WorkInfo.State.SUCCEEDED));
        StartRunner.settle();
        // the channel row lists the team's channels; "Printers" is picked, then its technician bob
        StartRunner.tap(view(screen, AppResources.Id.llAction1));
        tapRow(screen, "Printers");
        StartRunner.tap(view(screen, AppResources.Id.ibBack));
        StartRunner.settle();
        StartRunner.tap(view(screen, AppResources.Id.llAction2));
        tapRow(screen, "bob@example.org");
        StartRunner.tap(view(screen, AppResources.Id.ibBack));
        assertTrue(StartRunner.click(screen, screen.getString(AppResources.StringIds.transfer_session_confirm)));
        StartRunner.settle();

        JsonObject moved = ann.web.supportSessionJson("7", session);
        assertEquals(printers, moved.get("channel_id").getAsInt());
        assertEquals(71, moved.get("assignee_id").getAsInt());
        List<String> shown = shown(screen);
        assertTrue(shown.toString(), !shown.contains("text: Printer jam") && shown.contains("text: Lost password"));
    }

    @Test
    public void aCommentAddedInTheSessionsDetailsIsKept() throws Exception {
        Activity screen = openChannel("Printer jam");
        int session = ann.web.supportSessionId("7", "Printer jam");

        tapSession(screen, "Printer jam");
        assertTrue(StartRunner.click(screen, "Details"));
        StartRunner.settle();
        TabLayout tabs = (TabLayout) view(screen, AppResources.Id.tabLayout);
        // without the policy's log capability (bit 55) the details have no log tab
        assertEquals(2, tabs.getTabCount());
        StartRunner.tap(tabs.getTabAt(SupportSessionDetailDialog.TAB_COMMENT).view);
        assertTrue(StartRunner.click(screen, screen.getString(AppResources.StringIds.add_comment)));
        StartRunner.idle();
        // the comment form takes typing a moment after it opens
        Thread.sleep(1100);
        ((EditText) view(screen, R.id.et_comment)).setText("Customer calls back at 3");
        StartRunner.tap(view(screen, R.id.bt_save));
        StartRunner.settle();

        assertEquals("Customer calls back at 3", ann.web.supportSessionJson("7", session).get("comment").getAsString());
        // the comment tab shows the kept comment
        assertTrue(shown(screen).toString(), shown(screen).contains("text: Customer calls back at 3"));
    }

    @Test
    public void theLogTabOfASessionsDetailsShowsItsLogAndSendsANoteWhenThePolicyAllowsIt() throws Exception {
        // the device policy lets the service desk show session logs (capability bit 55)
        ann.web.srcCapabilityHex = new BitFlags().setBit(55).toEncodedString();
        Activity screen = openChannel("Printer jam");
        int session = ann.web.supportSessionId("7", "Printer jam");
        ann.web.logs.add(session, 1, "<log><s1>Customer joined</s1></log>", "2026-12-15 10:00:00");

        openLogTab(screen, "Printer jam");
        WebScreens.await(() -> shown(screen).contains("text: Customer joined"));

        // a note typed into the log and sent: the box empties, the log shows it and the log service keeps it
        EditText note = (EditText) view(screen, AppResources.Id.inputTr);
        note.setText("Restarted the printer");
        StartRunner.tap(view(screen, AppResources.Id.send));
        WebScreens.await(() -> note.length() == 0 && shown(screen).contains("text: Restarted the printer"));
        assertTrue(ann.web.logs.of(session).get(1).get("log").getAsString().contains(">Restarted the printer<"));
    }

    @Test
    public void theLogTabOfASessionWithoutLogRowsShowsItsEmptyPage() throws Exception {
        ann.web.srcCapabilityHex = new BitFlags().setBit(55).toEncodedString();
        Activity screen = openChannel("Printer jam");

        openLogTab(screen, "Printer jam");
        // the log's answer holds no rows: the tab shows its empty page in place of the list
        WebScreens.await(() -> StartRunner.roots(screen).stream().map(root -> root.<View>findViewById(AppResources.Id.recyclerview))
                .anyMatch(list -> list != null && list.getVisibility() == View.GONE
                        && ((View) list.getParent()).findViewById(AppResources.Id.empty_layout).isShown()));
    }

    @Test
    public void theLogTabShowsTheNewestRowsFirstAndTheOlderOnesWhenAskedForMore() throws Exception {
        ann.web.srcCapabilityHex = new BitFlags().setBit(55).toEncodedString();
        Activity screen = openChannel("Printer jam");
        // one row more than the log tab asks for at once (200)
        int session = ann.web.supportSessionId("7", "Printer jam");
        for (int i = 0; i <= 200; i++) {
            ann.web.logs.add(session, 1, "<log><s1>Event " + i + "</s1></log>", String.format("2026-12-15 10:%02d:%02d", i / 60, i % 60));
        }

        openLogTab(screen, "Printer jam");
        WebScreens.await(() -> shown(screen).contains("text: Event 200"));
        assertTrue(!shown(screen).contains("text: Event 0") && shown(screen).contains("text: Event 1"));
        assertTrue(StartRunner.click(screen, "Show more"));
        WebScreens.await(() -> shown(screen).contains("text: Event 0"));
    }

    @Test
    public void aLogRowAddedWhileTheLogTabIsOpenShowsWithoutARefresh() throws Exception {
        // the device policy shows session logs (capability bit 55) and names the account's live-update service
        ann.web.srcCapabilityHex = new BitFlags().setBit(55).toEncodedString();
        live = new WebSocketStandIn("ann@example.org").start();
        ann.web.webSocketGateway = live.url();
        ann.web.logs.live = live;
        Activity screen = openChannel("Printer jam");
        int session = ann.web.supportSessionId("7", "Printer jam");
        ann.web.logs.add(session, 1, "<log><s1>Customer joined</s1></log>", "2026-12-15 10:00:00");
        startLiveUpdates();

        // the tab follows the session's log
        openLogTab(screen, "Printer jam");
        WebScreens.awaitShown(screen, "Customer joined");
        WebScreens.await(() -> live.subscribers(WebSocketStandIn.SESSION_LOGS + session) > 0);

        // a row the log service adds comes to the open tab
        ann.web.logs.add(session, 2, "<log><s1>Printer restarted</s1></log>", "2026-12-15 10:05:00");
        WebScreens.awaitShown(screen, "Printer restarted");
    }

    @Test
    public void aSessionThatTheLiveUpdatesBringShowsInTheOpenChannel() throws Exception {
        // the account's live-update service, which the device policy names
        live = new WebSocketStandIn("ann@example.org").start();
        ann.web.webSocketGateway = live.url();
        Activity screen = openChannel("Printer jam");
        startLiveUpdates();

        // a session created at the service, pushed with its data and not asked for
        int session = ann.web.addSupportSession("7", channelOf(ann.web.supportSessionId("7", "Printer jam")), "Scanner offline");
        JsonObject created = new JsonObject();
        created.addProperty("id", session);
        created.add("data_after", ann.web.supportSessionJson("7", session));
        int asked = listRequests();
        live.publish(ServiceDeskManager.CHANNEL_SERVICE_DESK, "update_support_session", created);
        WebScreens.await(() -> shown(screen).contains("text: Scanner offline"));
        assertEquals(asked, listRequests());
    }

    @Test
    public void aCallingCardMadeInACardChannelIsListedWithItsLinkAndDisabledFromItsActions() throws Exception {
        Activity screen = openCardChannel();
        openCallingCards(screen);
        StartRunner.tap(view(screen, AppResources.Id.bt_empty_create));
        StartRunner.settle();
        ((EditText) view(screen, AppResources.Id.etName)).setText("Front desk");
        // the form's technician row lists ann, the signed-in technician of the channel, marked as herself
        StartRunner.tap(view(screen, AppResources.Id.techLayout));
        assertTrue(shown(screen).toString(), shown(screen).contains("text: (you)"));
        tapRow(screen, "ann@example.org");
        StartRunner.tap(view(screen, AppResources.Id.ib_back));
        StartRunner.settle();
        StartRunner.tap(view(screen, AppResources.Id.btCreate));
        StartRunner.settle();

        List<JsonObject> made = ann.web.callingCards("7");
        assertEquals(1, made.size());
        assertEquals("Front desk", made.get(0).get("name").getAsString());
        assertEquals(70, made.get(0).get("default_assignee_id").getAsInt());
        // the new card shows with the link customers open, and in the channel's card list
        List<String> shown = shown(screen);
        assertTrue(shown.toString(), shown.contains("text: " + made.get(0).get("support_portal_link").getAsString()));
        assertTrue(shown.toString(), shown.stream().filter(line -> line.equals("text: Front desk")).count() == 2);

        // the user closes the new card's page, then: the card's actions -> disable -> confirmed: the service keeps it disabled
        StartRunner.tap(((View) view(screen, AppResources.Id.tvShare).getParent()).findViewById(AppResources.Id.ib_close));
        StartRunner.settle();
        StartRunner.tap(view(screen, AppResources.Id.D4));
        StartRunner.idle();
        StartRunner.tap(view(screen, AppResources.Id.suspend));
        StartRunner.idle();
        assertTrue(StartRunner.click(screen, screen.getString(AppResources.StringIds.disable_calling_card_confirm)));
        StartRunner.settle();
        assertEquals(0, ann.web.callingCards("7").get(0).get("status").getAsInt());
    }

    @Test
    public void aCallingCardsRowNamesItsTechnician() throws Exception {
        // a card that ann made for the channel on another device, with herself (member 70) as its technician
        Activity screen = openCardChannel();
        ann.web.addCallingCard(ann.web.account("ann@example.org"), "7", helpdesk, Map.of("name", "Front desk", "default_assignee_id", "70"));
        openCallingCards(screen);
        WebScreens.await(() -> shown(screen).contains("text: Front desk"));
        assertTrue(shown(screen).toString(), shown(screen).contains("text: ann@example.org"));
    }

    @Test
    public void theCallingCardIsSentFromASessionsDetails() throws Exception {
        // a session that the customer opened through the channel's calling card "Front desk"
        helpdesk = ann.web.addChannel("7", "Helpdesk");
        JsonObject card = ann.web.addCallingCard(ann.web.account("ann@example.org"), "7", helpdesk, Map.of("name", "Front desk"));
        int session = ann.web.addSupportSession("7", card, "Printer jam");
        Activity screen = openChannel();
        WebScreens.await(() -> shown(screen).contains("text: Printer jam"));
        tapSession(screen, "Printer jam");
        assertTrue(StartRunner.click(screen, "Details"));
        StartRunner.settle();

        // the details' more button, then Send the calling card in the popup it opens: the session's log keeps the card
        // sent (event 80001) by ann, naming that card
        StartRunner.tap(view(screen, AppResources.Id.add));
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        StartRunner.tap(StartRunner.withText(windows.get(windows.size() - 1), screen.getString(R.string.send_calling_card)));
        WebScreens.await(() -> !ann.web.logs.of(session).isEmpty());
        JsonObject sent = ann.web.logs.of(session).get(0);
        assertEquals(80001, sent.get("event_id").getAsInt());
        assertTrue(sent.toString(), sent.get("log").getAsString().contains("<s1>ann@example.org</s1>"));
        assertTrue(sent.toString(), sent.get("log").getAsString().contains("<d1>Front desk</d1>"));
    }

    /** The session screen started from the channel screen since the last look, if any (other screens skipped). */
    private static Intent startedSession(Activity screen) {
        Intent session = null;
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().startsWith(SessionSingleActivity.class.getName())) {
                session = next;
            }
        }
        return session;
    }

    /** The service desk's channel-list works that WorkManager holds (one process-wide WorkManager in the tests). */
    private static List<WorkInfo> channelListWorks(Activity screen) {
        try {
            return WorkManager.getInstance(screen).getWorkInfosByTag(ChannelListWorker.class.getName()).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The session's details opened on the Log tab (the sign-in's device policy lets the service desk show logs). */
    private void openLogTab(Activity screen, String session) throws Exception {
        tapSession(screen, session);
        assertTrue(StartRunner.click(screen, "Details"));
        StartRunner.settle();
        // the log's first load is a work due 30 ms after the tab opens
        StartRunner.tap(((TabLayout) view(screen, AppResources.Id.tabLayout)).getTabAt(SupportSessionDetailDialog.TAB_LOG).view);
    }

    /** The live updates that the service tab started, once the sign-in's device policy named their service. */
    private void startLiveUpdates() {
        WebScreens.await(() -> live.subscribers(ServiceDeskManager.CHANNEL_SERVICE_DESK) > 0);
    }

    private int channelOf(int session) {
        return ann.web.supportSessionJson("7", session).get("channel_id").getAsInt();
    }

    /** The topmost view with this id: the last dialog shown first. */
    private static View view(Activity screen, int id) {
        List<View> roots = StartRunner.roots(screen);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).findViewById(id);
            if (found != null && found.isShown()) return found;
        }
        throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id) + " in " + shown(screen));
    }

    /** The session action that asks for a technician of the channel: its first row's list, the technician, confirmed. */
    private static void pickTechnician(Activity screen, String action, String technician) throws Exception {
        assertTrue(StartRunner.click(screen, action));
        StartRunner.settle();
        StartRunner.tap(view(screen, AppResources.Id.llAction1));
        tapRow(screen, technician);
        StartRunner.tap(view(screen, AppResources.Id.ibBack));
        assertTrue(StartRunner.click(screen, screen.getString(AppResources.StringIds.assignButton)));
        StartRunner.settle();
    }

    /** Taps the row of a choice list that shows this text, in the topmost dialog. */
    private static void tapRow(Activity screen, String text) {
        List<View> roots = StartRunner.roots(screen);
        StartRunner.tap(((View) StartRunner.withText(roots.get(roots.size() - 1), text).getParent()));
    }

    /** The toolbar's overflow button, then the Calling cards row of the list it opens. */
    private static void openCallingCards(Activity screen) throws Exception {
        ArrayList<View> overflow = new ArrayList<>();
        screen.findViewById(R.id.toolbar).findViewsWithText(overflow, screen.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        StartRunner.tap(overflow.get(0));
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        SessionScreenCase.tap(StartRunner.withText(windows.get(windows.size() - 1), screen.getString(R.string.calling_card_list_title)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartRunner.settle();
    }

    /** The channel's list loaded again, as its refresh button does. */
    private void reload(Activity screen) throws Exception {
        int asked = listRequests();
        StartRunner.tap(screen.findViewById(R.id.servers_refresh));
        for (int i = 0; i < 400 && listRequests() == asked; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        StartRunner.settle();
    }

    private int listRequests() {
        return (int) ann.web.requests().stream().filter(r -> r.startsWith("GET ") && r.endsWith("/support_sessions")).count();
    }

    private static void tapSession(Activity screen, String name) {
        StartRunner.tap(((View) StartRunner.withText(screen.getWindow().getDecorView(), name).getParent()));
        StartRunner.idle();
    }

    private static List<String> rows(String... sessions) {
        List<String> rows = new ArrayList<>();
        for (String session : sessions) rows.add("text: " + session);
        return rows;
    }

    private static List<String> shown(Activity screen) {
        List<String> shown = new ArrayList<>();
        for (View root : StartRunner.roots(screen)) shown.addAll(StartRunner.describe(root));
        return shown;
    }

    /**
     * Signed in as a member of support team 7, its channel "Helpdesk" holding these sessions: the service desk's link
     * opens the service tab, whose channel row opens the channel.
     */
    private Activity openChannel(String... sessions) throws Exception {
        if (helpdesk == 0) helpdesk = ann.web.addChannel("7", "Helpdesk");
        for (String session : sessions) ann.web.addSupportSession("7", helpdesk, session);
        Activity main = ann.serviceTab();
        // the link's code joins its session, and the tab lists the team's channels
        WebScreens.await(() -> startedSession(main) != null);
        WebScreens.await(() -> main.findViewById(R.id.channel_list) != null
                && StartRunner.withText(main.findViewById(R.id.channel_list), "Helpdesk") != null);
        StartRunner.tap(((View) StartRunner.withText(main.findViewById(R.id.channel_list), "Helpdesk").getParent()));
        StartRunner.idle();
        Activity screen = channel = StartRunner.launch(shadowOf(main).getNextStartedActivity());
        // the list's first load is a work due 30 ms after the screen starts, run on WorkManager's threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartRunner.settle();
        for (int i = 0; i < 400 && !shown(screen).containsAll(rows(sessions)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return screen;
    }

    /** The channel "Helpdesk" made a card channel, whose sessions come in through calling cards, which ann may make
     * (bit 9), before it is opened, with one session. */
    private Activity openCardChannel() throws Exception {
        helpdesk = ann.web.addChannel("7", "Helpdesk");
        ann.web.makeCardChannel("7", helpdesk);
        ann.web.setChannelPermission("7", helpdesk, 1 | 1 << 9);
        return openChannel("Printer jam");
    }
}
