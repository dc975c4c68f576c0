/*
 * Exercises the NFC card readers against PlayedCard, a shadow of IsoDep that answers each command
 * APDU from a scripted map in place of a chip. setUp reports NFC as present and enabled, grants
 * the permission and loads the Visa script. tap then delivers a tag discovery through the pending
 * intent the reader registered, as the system would. The first test follows a read from the pay
 * options screen through NfcScanNewActivity and back into the card form and its CVV dialog. The
 * others remove a scripted answer, break the link, feed a tag without IsoDep or turn NFC off, and
 * check the reader's toast, settings dialog or that it stays open.
 */
package my.com.zalvabex.qrpayment_collect.ui.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import fr.devnied.bitlib.BytesUtils;
import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.model.CardDetails;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.pay.ui.CreditCardPaymentFragment;
import stubserver.StubServer;

/** The NFC card reader: a contactless EMV card, played by the test, read over IsoDep and handed to the card form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcReaderTest.PlayedCard.class)
public class NfcReaderTest {

    /**
     * Fetched only after the NFC feature is set, because the default adapter depends on that
     * feature being present.
     */
    private NfcAdapter adapter;

    @Before
    public void setUp() {
        TestHost.setUpDevice();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // a normal permission: the device grants it at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC);
        adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        // The script and the failure switch are static and tests change them, for example by
        // removing an entry, so each test starts from a fresh copy.
        PlayedCard.answers = visaCard();
        PlayedCard.linkFails = false;
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** A Visa card with its PAN, expiry and holder name in the track 2 record (SFI 1, record 1). */
    private static Map<String, String> visaCard() {
        // The same AID appears in the directory answer and in the key for selecting that
        // application, so the two must agree. One test removes that key to make the selection
        // fail.
        String aid = "A0000000031010";
        Map<String, String> answers = new HashMap<>();
        // Each key is the command as uppercase hex without spaces, the form transceive builds from
        // the incoming bytes. Each answer ends with the 9000 success status.
        answers.put("00A404000E325041592E5359532E444446303100", tlv("6F", tlv("84", hex("2PAY.SYS.DDF01"))
                + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", aid) + tlv("50", hex("VISA")) + tlv("87", "01"))))) + "9000");
        answers.put("00A4040007" + aid + "00", tlv("6F", tlv("84", aid) + tlv("A5", tlv("50", hex("VISA")))) + "9000");
        answers.put("80A8000002830000", tlv("77", tlv("82", "0000") + tlv("94", "08010100")) + "9000");
        // The card number, the 12/49 expiry and the JANEDOE holder asserted later all come from
        // this record.
        answers.put("00B2010C00", tlv("70", tlv("57", "4111111111111111D49122010000000000")
                + tlv("5F20", hex("DOE/JANE"))) + "9000");
        return answers;
    }

    private static String hex(String text) {
        // Turns ASCII text into uppercase hex without spaces, the same form as the command keys
        // and the TLV values.
        return BytesUtils.bytesToStringNoSpace(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String tlv(String tag, String value) {
        // The length is the value's hex length halved, since two hex characters make one byte,
        // written as two hex digits. For example, tlv("87", "01") gives "870101".
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /** The card in the field: the reader's pending intent, sent by the system with the tag, reaches the screen on top. */
    private static void tap(ActivityController<NfcScanNewActivity> reader, NfcAdapter adapter) {
        // Returns the pending intent the reader registered while resumed, so tap only works after
        // setup has run.
        PendingIntent pending = shadowOf(adapter).getIntent();
        Intent discovered = new Intent(shadowOf(pending).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag(3 /* ISO-DEP */));
        // newIntent hands the tag to the running reader through onNewIntent, the same path a real
        // discovery takes.
        reader.newIntent(discovered);
    }

    private static Tag tag(int tech) {
        // Calls the platform's hidden factory through reflection. The tech array and the extras
        // array must have one entry each per technology.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{4, 1, 2, 3}),
                ClassParameter.from(int[].class, new int[]{tech}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 1L));
    }

    @Test
    public void aCardReadOverNfcFillsTheCardForm() {
        StubServer.reset();
        // signed in as demo (the token and preferences a login leaves), the dashboard's Direct payment tab chosen
        TestHost.signIn();
        ((IPay88QRPayApplication) RuntimeEnvironment.getApplication()).setCurrentTab(1);
        PaymentOrder order = new PaymentOrder();
        order.merchantCode = "M00001";
        order.amount = new BigDecimal("25.00");
        order.currency = "MYR";
        Bundle bundle = new Bundle();
        bundle.putParcelable("transinf", order);
        // The order is put in a Bundle under "transinf", and that Bundle goes into the intent
        // under the same key.
        ActivityPayOptions options = Robolectric.buildActivity(ActivityPayOptions.class,
                new Intent().putExtra("transinf", bundle)).setup().get();
        // The NFC option only exists once the card fragment is in place, so the test polls for it
        // before clicking.
        TestHost.waitUntil(() -> options.findViewById(R.id.layout_payoption_credit_nfc) != null);
        assertTrue(options.getSupportFragmentManager().getFragments().get(0) instanceof CreditCardPaymentFragment);

        options.findViewById(R.id.layout_payoption_credit_nfc).performClick();
        ShadowActivity.IntentForResult started = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(NfcScanNewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reader is built from the intent the options screen started, so it receives that
        // screen's extras.
        ActivityController<NfcScanNewActivity> reader = Robolectric.buildActivity(NfcScanNewActivity.class, started.intent).setup();
        tap(reader, adapter);
        // The read finishes later, so the test polls until the reader is finishing.
        TestHost.waitUntil(() -> reader.get().isFinishing());

        // 1001 is the result code the reader finishes with after a good read. The same code is
        // passed to receiveResult below.
        assertEquals(1001, shadowOf(reader.get()).getResultCode());
        CardDetails card = shadowOf(reader.get()).getResultIntent().getParcelableExtra("card");
        assertEquals("4111111111111111", card.cardNumber);
        assertEquals("12/49", card.expiry);
        assertEquals("JANEDOE", card.cardHolder);
        // Hands the reader's result back to the options screen. That screen fills the card fields
        // and opens a dialog asking for the CVV.
        shadowOf(options).receiveResult(started.intent, 1001, shadowOf(reader.get()).getResultIntent());
        assertEquals("4111111111111111", text(options, R.id.edt_payoption_credit_cardnum));
        assertEquals("12/49", text(options, R.id.edt_payoption_credit_date));
        assertEquals("JANEDOE", text(options, R.id.edt_paycredit_cardholder));
        View cvvDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Types into the first EditText in the CVV dialog and presses its first Button, which
        // copies the value into the form.
        TestHost.find(cvvDialog, EditText.class).setText("123");
        TestHost.find(cvvDialog, Button.class).performClick();
        assertEquals("123", text(options, R.id.edt_payoption_credit_cvccvv2));
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCardThatAnswersNoApplicationIsReportedLockedAndTheReaderStaysOpen() {
        // With this answer gone, selecting the application gets 6A82. The reader reports the card
        // as locked and stays open for another tap.
        PlayedCard.answers.remove("00A4040007A000000003101000");
        ActivityController<NfcScanNewActivity> reader = Robolectric.buildActivity(NfcScanNewActivity.class).setup();
        tap(reader, adapter);
        TestHost.waitUntil(() -> "NFC locked".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reader.get().isFinishing());
    }

    @Test
    public void aLinkLostDuringTheReadIsACommunicationError() {
        // Every transceive now throws, as when the card leaves the field partway through a read.
        PlayedCard.linkFails = true;
        ActivityController<NfcScanNewActivity> reader = Robolectric.buildActivity(NfcScanNewActivity.class).setup();
        tap(reader, adapter);
        TestHost.waitUntil(() -> "Error communication NFC".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reader.get().isFinishing());
    }

    @Test
    public void theKotlinReaderWaitsForAnotherTapAfterALostLinkOrATagWithoutIsoDep() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a read's failure reaches the test
        ActivityController<NfcScanActivity> reader = Robolectric.buildActivity(NfcScanActivity.class).setup();
        PlayedCard.linkFails = true;
        // The first tag's read fails on the link, and the second tag offers NFC-A but no IsoDep.
        // After both, the reader must still be open.
        reader.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag(3 /* ISO-DEP */)));
        reader.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag(1 /* NFC-A only */)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.get().isFinishing());
    }

    @Test
    public void withNfcOffTheReaderOffersTheNfcSettings() {
        // With NFC off, the reader offers a dialog while it is created. Its positive button opens
        // the system NFC settings.
        shadowOf(adapter).setEnabled(false);
        NfcScanNewActivity reader = Robolectric.buildActivity(NfcScanNewActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(reader).getNextStartedActivity().getAction());
    }

    /** The card's chip behind IsoDep: it answers each command APDU from the script (6A82, file not found, otherwise). */
    @Implements(IsoDep.class)
    public static class PlayedCard extends ShadowIsoDep {
        /**
         * Static, because Robolectric makes its own shadow for each IsoDep. Tests set these fields
         * before tapping, and every shadow reads the same values.
         */
        static Map<String, String> answers;
        static boolean linkFails;

        @Override
        @Implementation
        protected byte[] transceive(byte[] command) throws IOException {
            if (linkFails) throw new IOException("Tag was lost.");
            // Looks up the command's hex form. Any command not in the script gets 6A82.
            String answer = answers.get(BytesUtils.bytesToStringNoSpace(command));
            return BytesUtils.fromString(answer == null ? "6A82" : answer);
        }

        @Implementation
        protected byte[] getHistoricalBytes() {
            return BytesUtils.fromString("8031");
        }
    }
}
