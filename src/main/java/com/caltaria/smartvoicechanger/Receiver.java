package com.caltaria.smartvoicechanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Passes call events to smartvoicechangerService as MessageType codes: 1 for idle, 2 for ringing,
 * 3 for off-hook and 6 for an outgoing call.
 */
public class Receiver extends BroadcastReceiver {
	public static final String ABORT_PHONE_NUMBER = "1231231234";

	// Test that value is a phone number.
	public static boolean CheckifNumber(String messages) {
		boolean OnlyNum = true;
		try {
			Long.parseLong(Receiver.ReplaceSpecialChars(messages, true));
		} catch (Exception e) {
			// Make it false only if it's not a valid Long.
			OnlyNum = false;
		}
		return OnlyNum;
	}

	/**
	 * Null is returned unchanged. '+' is removed only when plusReplace is true.
	 */
	public static String ReplaceSpecialChars(final String initial,
			final boolean plusReplace) {
		String result = initial;
		if (result != null) {
			result = result.replace(" ", "");
			result = result.replace("-", "");
			result = result.replace("(", "");
			result = result.replace(")", "");
			result = result.replace("/", "");

			if (plusReplace) {
				result = result.replace("+", "");
			}
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Handles both call state changes and new outgoing calls.
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {

			// The following code is used to identify the current state of the
			// call
			// (ringing, on hook, and off-hook). The MESSAGE_TYPE is used later
			// to
			// inform the service of the state change through an intent.
			String phState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

			Intent cmd = new Intent(context, smartvoicechangerService.class);

			// This key must be the same literal used in the outgoing-call branch below.
			String MESSAGE_TYPE="MessageType";
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(phState)) {
				cmd.putExtra(MESSAGE_TYPE, 1);

			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phState)) {
				cmd.putExtra(MESSAGE_TYPE, 3);

			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phState)) {
				// The caller's number is attached to the intent as an extra.

				String num = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				// The caller number is null when the broadcast carries none.
				cmd.putExtra(MESSAGE_TYPE, 2).putExtra("Caller", num);
			}
			// The service starts on every phone-state change, even for an unrecognised state that
			// adds no MessageType.
			context.startService(cmd);
		} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {

			// This function is called when the user dials a number; the
			// dialed number is passed on to the service.
			String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			boolean OnlyNum = Receiver.CheckifNumber(phone);
			
			// A dialed string that fails the check, such as one with '*' or '#', starts nothing.
			if (OnlyNum) {
				
				Intent cmd = new Intent(context, smartvoicechangerService.class);
				cmd.putExtra("MessageType", 6).putExtra("Target", phone);
				context.startService(cmd);
				
			}
		}
	}
}
