/*
 * Exercises what MainActivity does once past its expiry check: the protected-apps dialog, the
 * update that fetches rows in batches from a local AffirmationServer, and the offline and
 * bad-reply paths. Tests reach the update either through runCheckProtectedApp, which may first
 * show a dialog, or by calling protectedAppDone directly; awaitShown(n) then waits until the n-th
 * affirmation is displayed. The server records each request's script and parameters, so tests
 * check both what reached the database and which requests were sent. setUp and tearDown give every
 * test its own server.
 */
package com.lanmevik.affirmations;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.AffirmationServer;
import unnamed.AffirmationDatabase;
import unnamed.AppUtils;

import static com.lanmevik.affirmations.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's start past the expiry check: protected-apps step, server update, offline paths. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {
    /**
     * Text of seed row 2, which is shown whenever no newer row takes its place.
     */
    private static final String SEED_EN = "Today is my the best day of my life.";
    private AffirmationServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AffirmationDatabase db() {
        return AffirmationDatabase.getInstance(app());
    }

    /**
     * Builds a reply in the shape the app parses: a header with result, message and continue "0",
     * then the given data JSON inserted unquoted.
     */
    private static String reply(String result, String message, String data) {
        return "{\"header\":{\"result\":\"" + result + "\",\"message\":\"" + message + "\",\"continue\":\"0\"},\"data\":" + data + "}";
    }

    /** MainActivity after the protected-apps check, with this screen resolving. */
    private static MainActivity checkWithScreen(Intent screen) {
        // Registers a ResolveInfo for the intent's exact component, so the package manager reports
        // the protected-apps screen as present and runCheckProtectedApp shows its dialog.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = screen.getComponent().getPackageName();
        info.activityInfo.name = screen.getComponent().getClassName();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(screen, info);
        MainActivity a = openMain("1");
        MainActivity.runCheckProtectedApp(a);
        return a;
    }

    @Test
    public void protectedAppScreenThatResolvesGetsDialogThenUpdate() {
        // Any entry with a component would do, since checkWithScreen reads only its package and
        // class names.
        Intent screen = AppUtils.protectedAppIntents[2];
        MainActivity a = checkWithScreen(screen);

        AlertDialog dialog = (AlertDialog) a.dialogs.get(MainActivity.DialogType.PROTECTED_APPS.getValue());
        assertTrue(dialog.isShowing());
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        // The first child of the dialog's custom layout is the "do not show again" checkbox;
        // clicking it saves prefSkipCheckProtectedApp at once.
        CheckBox box = (CheckBox) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        assertEquals(a.getString(R.string.doNotShowAgain), box.getText().toString());
        box.performClick();
        assertTrue(prefs().getBoolean("prefSkipCheckProtectedApp", false));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getComponent(), opened.intent.getComponent());
        // No request has been sent yet: the update waits for the started screen to return a
        // result, and a cancelled result is enough.
        assertTrue(server.requests().isEmpty());
        shadowOf(a).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        awaitShown(1);
        assertEquals("getUpdate", server.requests().get(0).script);
    }

    @Test
    public void protectedAppScreenThatFailsToStartStillUpdates() {
        Intent screen = AppUtils.protectedAppIntents[2];
        MainActivity a = checkWithScreen(screen);
        // The screen is gone by the time the user presses the button.
        shadowOf(app().getPackageManager()).removeResolveInfosForIntent(screen, screen.getComponent().getPackageName());
        // checkActivities(true) makes starting an unresolvable intent throw, as it would on a
        // device; the positive button must still lead on to the update.
        shadowOf(app()).checkActivities(true);
        AlertDialog dialog = (AlertDialog) a.dialogs.get(MainActivity.DialogType.PROTECTED_APPS.getValue());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitShown(1);
        assertEquals("getUpdate", server.requests().get(0).script);
    }

    @Test
    public void noProtectedAppScreenSwitchesCheckOffAndUpdates() {
        MainActivity a = openMain("1");
        // With no screen that resolves, the check is switched off for later starts, no dialog is
        // created and the update runs directly.
        MainActivity.runCheckProtectedApp(a);
        assertTrue(prefs().getBoolean("prefSkipCheckProtectedApp", false));
        assertNull(a.dialogs.get(MainActivity.DialogType.PROTECTED_APPS.getValue()));
        awaitShown(1);
        assertEquals("getUpdate", server.requests().get(0).script);
    }

    @Test
    public void updateInsertsEachBatchThenShowsToday() {
        // With batch size 5 and local last id 8, the requests send id 8, then 13 and 18 after each
        // batch is inserted, and the batch ending at id 20 is the last.
        server.setBatchSize(5);
        MainActivity a = openMain("1");
        a.protectedAppDone();
        awaitShown(1);

        assertEquals(Arrays.asList("8", "13", "18"),
                server.requests().stream().map(r -> r.params.get("id")).collect(Collectors.toList()));
        assertEquals(20, db().getLastId(a, "AFFIRMATION"));
        // Row 11 arrives in the second batch, which proves later batches are inserted too and not
        // only the first.
        assertEquals("Abraham Lincoln", db().getAffirmation("AFFIRMATION", 11).get("AUTHOR"));
        assertEquals(SEED_EN, a.affirmationView.getText().toString());
        assertEquals(a.getString(R.string.defaultAuthor), a.authorView.getText().toString());
        int[] backgrounds = {R.drawable.bg_portrait_0, R.drawable.bg_portrait_1, R.drawable.bg_portrait_2};
        // The background follows the day of year modulo 3; for example, day 100 gives 100 % 3 = 1,
        // which selects bg_portrait_1.
        assertEquals(backgrounds[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % 3],
                shadowOf(a.mainRelativeLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void badRepliesEndInTheLocalRows() {
        MainActivity a = openMain("1");
        // The four bad replies are a FAULT with a message, non-JSON, truncated JSON, and OK with
        // empty data; each still ends with the seed row shown and no row added past id 8.
        String[] replies = {reply("FAULT", "Bad id", "{}"), "<html>busy</html>", "{\"header\":", reply("OK", "", "{}")};
        for (int i = 0; i < replies.length; i++) {
            server.replyWith(200, replies[i]);
            a.protectedAppDone();
            awaitShown(i + 1);
            assertEquals(SEED_EN, a.affirmationView.getText().toString());
        }
        // The FAULT's message is logged under the AppUtils tag as an exception's message.
        assertTrue(ShadowLog.getLogsForTag("AppUtils").stream()
                .anyMatch(l -> l.throwable != null && "Bad id".equals(l.throwable.getMessage())));
        assertEquals(8, db().getLastId(a, "AFFIRMATION"));

        // A FAULT with no message ends there: nothing is looked up or shown again.
        server.replyWith(200, reply("FAULT", "", "{}"));
        a.protectedAppDone();
        // The fifth request is the one answered with the empty-message FAULT; setAffirmation is
        // still logged only four times, once for each earlier reply.
        waitUntil(() -> server.requests().size() == 5);
        settle();
        assertEquals(4, logCount(MainActivity.TAG, "setAffirmation()"));
    }

    @Test
    public void encodedReplyIsDecryptedAndInserted() throws Exception {
        // One row in the positional data format: id 21, two numeric fields, then content and
        // author.
        String plain = reply("OK", "", "{\"0\":{\"0\":21,\"1\":2,\"2\":1,\"3\":\"Encoded words\",\"4\":\"Eve\"}}");
        // The encrypted reply is "@e@" plus Base64 of AES/ECB/PKCS5 ciphertext, keyed with the
        // first 16 bytes of a SHA-256 digest of a fixed phrase; the app must decrypt it and insert
        // row 21.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(".IDAR COM IJAM ES KIMOt A AKCINAj".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        server.replyWith(200, "@e@" + Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
        MainActivity a = openMain("1");
        a.protectedAppDone();
        awaitShown(1);
        assertEquals("Encoded words", db().getAffirmation("AFFIRMATION", 21).get("CONTENT"));
    }

    @Test
    public void offlineWithSeedRowsOnlyAsksForInternetAndUpdateRetries() {
        MainActivity a = openMain("1");
        // The active network is saved before going offline so it can be restored before UPDATE is
        // pressed.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        a.protectedAppDone();
        // With only the seed rows (last id 8) and no connection there is nothing newer to show, so
        // the NO_INTERNET dialog asks the user to update.
        AlertDialog dialog = (AlertDialog) a.dialogs.get(MainActivity.DialogType.NO_INTERNET.getValue());
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.noInternetToUpdate),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("UPDATE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, UPDATE closes the dialog and runs the full fetch up to id 20.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitShown(1);
        assertFalse(dialog.isShowing());
        assertEquals(20, db().getLastId(a, "AFFIRMATION"));
    }

    @Test
    public void offlineWithNewerRowsShowsLocalOnes() {
        MainActivity a = openMain("1");
        // A public row inserted locally and rated up once is enough for the offline start to show
        // it, without contacting the server or opening the no-internet dialog.
        long id = db().insertAffirmation("AFFIRMATION", (byte) 2, (byte) 1, "Local words", "Lia");
        db().addPopularity("AFFIRMATION", id, (byte) 1);
        offline();
        a.protectedAppDone();
        awaitShown(1);
        assertEquals("Local words", a.affirmationView.getText().toString());
        assertEquals("Lia", a.authorView.getText().toString());
        assertTrue(server.requests().isEmpty());
        assertNull(a.dialogs.get(MainActivity.DialogType.NO_INTERNET.getValue()));
    }

    @Test
    public void newIntentWithUpdateExtraFetchesAgain() {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity a = controller.get();
        a.dismissDialogs();
        a.protectedAppDone();
        awaitShown(1);
        int before = server.requests().size();
        long added = server.addApproved(1, 1, "Fresh words", "Ben");

        // A plain new intent must not start a fetch; only one carrying the ACTIVITY_UPDATE extra
        // does, as the notification's update action sends.
        controller.newIntent(new Intent(a, MainActivity.class));
        settle();
        assertEquals(before, server.requests().size());

        String update = "com.lanmevik.affirmations.ACTIVITY_UPDATE";
        controller.newIntent(new Intent(a, MainActivity.class).putExtra(update, update));
        awaitShown(2);
        // The second fetch starts from local last id 20 and so picks up the row just added on the
        // server.
        assertEquals("20", server.requests().get(before).params.get("id"));
        assertEquals("Fresh words", db().getAffirmation("AFFIRMATION", added).get("CONTENT"));
    }
}
