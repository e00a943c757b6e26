/*
 * Drives MainActivity under Robolectric through its NFC and speech paths. The tests check screen
 * text, spoken text, the shared NFCApplication state and started intents. Tags are faked as
 * intents carrying NDEF extras, NFC is switched on through the shadow package manager, and speech
 * is read from the latest TextToSpeech shadow. The static helpers are reused by ResumeActivityTest
 * and StartApp.
 */
package es.zalnelio.blindwizardshopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** A scanned tag holding one NDEF text record, as the phone's NFC service delivers it. */
	static Intent tag(String text)
	{
		// The record carries a language code besides the text; the assertions expect only the text
		// back, for example "CRBM".
		return tag(NdefRecord.createTextRecord("es", text));
	}

	/** A scanned tag holding one NDEF record of any kind. */
	static Intent tag(NdefRecord record)
	{
		NdefMessage message = new NdefMessage(record);
		// Only the message extra is set, with no EXTRA_TAG, which is enough for NdefReader's first
		// branch.
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { message });
	}

	static void enableNfc()
	{
		// Declares the NFC feature on the emulated device; the first test builds one activity
		// before calling this, to cover a start without it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	static String spoken()
	{
		// Only the newest engine is read, so speech from engines created earlier is not seen.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private static String screen(MainActivity activity)
	{
		return ((TextView) activity.findViewById(R.id.txtValue)).getText().toString();
	}

	/** MainActivity launched by a scanned tag, with the pending item set. */
	private static MainActivity scanned(String text)
	{
		enableNfc();
		// setup runs create, start and resume, so the tag intent has been handled by the time this
		// returns.
		return Robolectric.buildActivity(MainActivity.class, tag(text)).setup().get();
	}

	@Test
	public void startWorksWithoutNfcAndDispatchesTagsInFrontWithNfc()
	{
		MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
		plain.findViewById(R.id.btnAnadir).performClick();
		// Nothing has been scanned, so the add button reports that there is nothing to add.
		assertEquals("No hay elemento que añadir.", spoken());

		enableNfc();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(controller.get());
		// The shadow adapter records which activity enabled and which disabled foreground
		// dispatch, showing that resume turns it on and pause turns it off.
		assertEquals(controller.get(), shadowOf(adapter).getEnabledActivity());
		controller.pause();
		assertEquals(controller.get(), shadowOf(adapter).getDisabledActivity());
	}

	@Test
	public void scanShowsStoresAndSpeaksTheProduct()
	{
		enableNfc();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tag("CRBM")).setup();
		MainActivity activity = controller.get();
		assertEquals("CRBM - Camiseta roja, talla M, 15 euros", screen(activity));
		assertEquals("CRBM", ((NFCApplication) activity.getApplication()).getNfcData());
		// Each handled scan starts a voice-data check for a result; only after a passing result
		// and a successful onInit is the description spoken, without the code prefix shown on
		// screen.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Camiseta roja, talla M, 15 euros", shadowOf(tts).getLastSpokenText());

		// A tag scanned while the app is in front; its voice-data check fails.
		controller.pause().newIntent(tag("FAAL")).resume();
		// The new intent is processed on resume and replaces the screen text.
		assertEquals("FAAL - Falda azul, talla L, 10 euros", screen(activity));
		check = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, new Intent());
		// A missing-data result leads to the install-data activity instead of speech.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void tagWithoutNdefOrTextAsksForANfcTag()
	{
		enableNfc();
		// A mock tag with only NFC-A tech and no NDEF messages takes NdefReader's non-NDEF path.
		Tag tag = Tag.createMockTag(new byte[] { 1 }, new int[] { TagTechnology.NFC_A }, new Bundle[] { new Bundle() }, 0);
		Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("Acerca el teléfono a una etiqueta NFC.", screen(activity));
		// A URI record is NDEF but not text, and gets the same prompt.
		activity = Robolectric.buildActivity(MainActivity.class, tag(NdefRecord.createUri("http://example.com"))).setup().get();
		assertEquals("Acerca el teléfono a una etiqueta NFC.", screen(activity));
	}

	@Test
	public void addPutsThePendingItemInTheBasket()
	{
		MainActivity activity = scanned("CRBM");
		activity.findViewById(R.id.btnAnadir).performClick();
		assertEquals(Arrays.asList("CRBM"), ((NFCApplication) activity.getApplication()).getItems());
		// Adding moves the pending code into the basket, clears the screen and uses up the pending
		// item, so the second press finds nothing and the basket keeps one entry.
		assertEquals("", screen(activity));
		assertEquals("Se ha añadido el producto a la cesta", spoken());
		activity.findViewById(R.id.btnAnadir).performClick();
		assertEquals("No hay elemento que añadir.", spoken());
		assertEquals(1, ((NFCApplication) activity.getApplication()).getItems().size());
	}

	@Test
	public void discardDropsThePendingItem()
	{
		MainActivity activity = scanned("CRBM");
		activity.findViewById(R.id.btnRechazar).performClick();
		assertEquals("Producto descartado.", spoken());
		assertEquals("", screen(activity));
		// After a discard, add finds no pending item and the basket stays empty.
		activity.findViewById(R.id.btnAnadir).performClick();
		assertTrue(((NFCApplication) activity.getApplication()).getItems().isEmpty());
		activity.findViewById(R.id.btnRechazar).performClick();
		assertEquals("No se puede descartar ningún producto.", spoken());
	}

	@Test
	public void summaryMenuOpensResumeActivity()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Choosing the summary menu item starts ResumeActivity by class name.
		shadowOf(activity).clickMenuItem(R.id.menu_resume);
		assertEquals(ResumeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
