/*
 * Wraps the default NfcAdapter for one activity. enableForeground and disableForeground are meant
 * to bracket the time the activity is in front. processIntent reads the activity's current intent
 * and passes it to the listener only when its action is one of the three tag-discovery actions.
 * The adapter is fetched once, in the constructor.
 */
package es.zalnelio.blindwizardshopper.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * Turns NFC foreground dispatch on and off for an activity, and hands the activity's current
 * intent to the listener when it comes from a scanned tag.
 */
public class NfcDetector
{
	public interface NfcIntentListener
	{
		void nfcIntentDetected(Intent intent, String action);
	}

	private Activity activity;
	private NfcAdapter adapter;
	private NfcIntentListener listener;

	public NfcDetector(Activity activity)
	{
		this.activity = activity;
		adapter = NfcAdapter.getDefaultAdapter(activity);
	}

	public void setListener(NfcIntentListener listener)
	{
		this.listener = listener;
	}

	public void enableForeground()
	{
		// Single top, so that a tag scanned while the activity is in front reaches its
		// onNewIntent; mutable, so that the system can add the tag's extras.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
		// Null filters and tech lists send every scanned tag to this activity while it is in
		// front.
		adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
	}

	public void disableForeground()
	{
		// Android requires this call while the activity is still resumed, that is, from onPause at
		// the latest.
		adapter.disableForegroundDispatch(activity);
	}

	public void processIntent()
	{
		// Reads getIntent(), so an intent delivered through onNewIntent is seen here only once the
		// activity has stored it with setIntent.
		Intent intent = activity.getIntent();
		String action = intent.getAction();
		// Any other action, such as a launcher start, does nothing, so this can be called on every
		// resume.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
		{
			listener.nfcIntentDetected(intent, action);
		}
	}
}
