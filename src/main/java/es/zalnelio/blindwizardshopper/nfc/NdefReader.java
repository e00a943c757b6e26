/*
 * Sorts a tag intent into one of three outcomes and reports it through one listener callback: an
 * NDEF message array is present, the tag has Ndef tech but no messages, or anything else. Every
 * path calls the listener, so setListener must come before read.
 */
package es.zalnelio.blindwizardshopper.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Reads the NDEF messages of a scanned tag's intent and hands them to the listener.
 */
public class NdefReader
{
	public interface NdefReaderListener
	{
		void readNdefMessages(NdefMessage[] messages);

		void readNdefEmptyMessage();

		void readNonNdefMessage();
	}

	private NdefReaderListener listener;

	public void setListener(NdefReaderListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Returns true when the intent holds NDEF messages, false for a tag with NDEF and no message
	 * or a tag without NDEF.
	 */
	public boolean read(Intent intent)
	{
		// The extra arrives typed as Parcelable[], so each element is cast into a new NdefMessage
		// array before it is handed on.
		Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (parcelables != null)
		{
			NdefMessage[] messages = new NdefMessage[parcelables.length];
			for (int i=0; i<parcelables.length; i++)
			{
				messages[i] = (NdefMessage) parcelables[i];
			}
			listener.readNdefMessages(messages);
			return true;
		}
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// A missing tag extra also falls through to the non-NDEF callback.
		if (tag != null && Arrays.asList(tag.getTechList()).contains(Ndef.class.getName()))
		{
			listener.readNdefEmptyMessage();
		}
		else
		{
			listener.readNonNdefMessage();
		}
		return false;
	}
}
