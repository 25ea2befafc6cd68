/*
 * Collects a phone number with its operator details, sends a random six-digit code by SMS to that
 * number, and reports success once an incoming SMS contains the code. onCreate wires the spinners
 * and buttons. The confirm button drives sendCode, which registers smsReceiver once, and the
 * receiver calls confirmed, which reports and dismisses. code and sentTo are shared between the
 * button path and the receiver, and each send replaces them.
 */
package o;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsavia.games.otp_ttr.R;

import java.security.SecureRandom;

/**
 * Asks the user for the mobile number, operator, circle and prepaid or postpaid, and confirms that
 * the number is this phone's: a code goes by SMS to the number, and the number holds once that SMS
 * comes back to this phone. The listener hears onOTPEnter(true, ...) then, and onOTPEnter(false,
 * ...) when the user goes back. Whoever dismisses the dialog unregisters smsReceiver while
 * receiverRegistered holds.
 */
public class EnterOTPDialog extends Dialog {

    /**
     * ok is false only from the back button, which passes null strings and false.
     */
    public interface OTPListener {
        void onOTPEnter(boolean ok, String msisdn, String operatorName, String location, boolean isPrepaid);
    }

    /**
     * Spinner lists; whichever strings are selected at confirmation are passed as operatorName and
     * location.
     */
    static final String[] OPERATORS = { "Airtel", "Vodafone", "Idea", "BSNL", "Jio", "MTNL", "Tata Docomo", "Aircel" };
    static final String[] CIRCLES = { "Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai", "Delhi NCR", "Gujarat",
            "Haryana", "Himachal Pradesh", "Jammu & Kashmir", "Karnataka", "Kerala", "Kolkata", "Madhya Pradesh",
            "Maharashtra & Goa", "Mumbai", "North East", "Odisha", "Punjab", "Rajasthan", "Tamil Nadu",
            "Uttar Pradesh (East)", "Uttar Pradesh (West)", "West Bengal" };
    /**
     * A lower bound only, so longer digit strings pass, such as a number typed with its country
     * code.
     */
    static final int MIN_DIGITS = 10;

    /**
     * Public so the owner can tell whether to unregister; this class sets it to true and never
     * back to false.
     */
    public boolean receiverRegistered = false;
    public final Activity activity;
    /**
     * Registered in sendCode for incoming SMS. Without a handler it runs on the main thread like
     * the button handlers, so it sees the code as last set.
     */
    public final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long SMS can arrive as several parts in one intent; each part is checked on its
            // own, so a code split across parts does not match.
            for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                // Before the first send, code is null and nothing confirms. contains lets the code
                // match anywhere in the body, so the whole outgoing text matches when it comes
                // back.
                if (code != null && sms.getMessageBody() != null && sms.getMessageBody().contains(code)) {
                    confirmed();
                    // Stops at the first match so confirmed runs once per intent.
                    return;
                }
            }
        }
    };

    private final OTPListener listener;
    /**
     * Six decimal digits, replaced on every send so that an older code stops matching.
     */
    private String code;
    /** The number the code was sent to: the one confirmed when the code comes back. */
    private String sentTo;
    private EditText number;
    private TextView hint;
    private Spinner operator;
    private Spinner circle;
    private RadioButton prepaid;

    /**
     * The activity is kept for registering the receiver and for building the spinner adapters.
     */
    public EnterOTPDialog(Activity activity, OTPListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mob_num);
        // The back key and outside taps can't close the dialog, so the user leaves it only through
        // the two buttons or a matching SMS.
        setCancelable(false);
        number = (EditText) findViewById(R.id.editable_dialogbox);
        hint = (TextView) findViewById(R.id.hint_dialogbox_textview);
        operator = (Spinner) findViewById(R.id.operatorSpinner);
        circle = (Spinner) findViewById(R.id.circleSpinner);
        prepaid = (RadioButton) findViewById(R.id.op_prepaid);
        operator.setAdapter(new ArrayAdapter<String>(activity, R.layout.simple_spinner_otp_item, OPERATORS));
        circle.setAdapter(new ArrayAdapter<String>(activity, R.layout.simple_spinner_otp_item, CIRCLES));

        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the cancel before dismissing; the receiver stays registered here, which
                // is why the owner must unregister it.
                listener.onOTPEnter(false, null, null, null, false);
                dismiss();
            }
        });
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press sends a fresh code, so pressing twice sends two SMS and only the
                // newer code confirms.
                sendCode();
            }
        });
    }

    /** The digits of the number field. */
    private String msisdn() {
        // Keeps digits only: "+91 98765 43210" becomes "919876543210".
        return number.getText().toString().replaceAll("[^0-9]", "");
    }

    private void sendCode() {
        String msisdn = msisdn();
        // Example: "98765" has 5 digits and an empty field has 0; both get the hint and send no
        // SMS.
        if (msisdn.length() < MIN_DIGITS) {
            hint.setText("Enter your " + MIN_DIGITS + " digit mobile number");
            return;
        }
        // nextInt(900000) gives 0 to 899999, so the code runs from 100000 to 999999 and always has
        // six digits.
        code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
        // The number is fixed here, so editing the field after sending does not change what
        // confirmed reports.
        sentTo = msisdn;
        // Registering only once keeps a second press from delivering each SMS twice.
        if (!receiverRegistered) {
            activity.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
            receiverRegistered = true;
        }
        // The code goes to the entered number itself and confirms only if it reaches this phone;
        // the receiver is registered before sending so a quick arrival is not missed.
        SmsManager.getDefault().sendTextMessage(msisdn, null, "Your verification code is " + code, null, null);
        hint.setText("A code was sent by SMS to " + msisdn + ". Waiting for it...");
        Log.d("EnterOTPDialog", "code sent to " + msisdn);
    }

    private void confirmed() {
        // Operator, circle and plan type are read now, at confirmation, unlike the number, which
        // was fixed at send time.
        listener.onOTPEnter(true, sentTo, (String) operator.getSelectedItem(), (String) circle.getSelectedItem(),
                prepaid.isChecked());
        dismiss();
    }
}
