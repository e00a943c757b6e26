/*
 * Checks ResumeActivity's written and spoken summary of the basket, its total, and deletion driven
 * by a tag. Items go straight into the Robolectric application before the activity is built. The
 * speech engine is reported ready right after setup, so speech can be read from the shadow.
 */
package es.zalnelio.blindwizardshopper;

import static es.zalnelio.blindwizardshopper.MainActivityTest.enableNfc;
import static es.zalnelio.blindwizardshopper.MainActivityTest.spoken;
import static es.zalnelio.blindwizardshopper.MainActivityTest.tag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefRecord;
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
public class ResumeActivityTest
{
	/**
	 * 25 is 15 for CRBM plus 10 for FAAL; the three-item test adds "CR" at 0 and keeps the same
	 * total.
	 */
	private static final String TOTAL = "Su compra asciende a un total de 25 euros. Prepara la cantidad para pasar por caja.";

	/** ResumeActivity over a basket of the given items, once speech is ready. */
	private static ActivityController<ResumeActivity> summary(String... items)
	{
		// The Robolectric application is the NFCApplication the activity reads, so these items
		// become its basket; each test gets a fresh application, so baskets do not carry over.
		for (String item : items)
			((NFCApplication) RuntimeEnvironment.getApplication()).addItem(item);
		ActivityController<ResumeActivity> controller = Robolectric.buildActivity(ResumeActivity.class).setup();
		// The engine reports ready only when this is called, after setup has run.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return controller;
	}

	private static String screen(ResumeActivity activity)
	{
		return ((TextView) activity.findViewById(R.id.txtResume)).getText().toString();
	}

	@Test
	public void summaryListsAndSpeaksTheBasketAndItsTotal()
	{
		// "CR" is too short to hold a price key, so it costs 0.
		ResumeActivity activity = summary("CRBM", "FAAL", "CR").get();
		// Each entry is followed by a blank line and the text ends with two more newlines; "CR"
		// shows only its known parts.
		assertEquals("Camiseta roja, talla M, 15 euros\n\nFalda azul, talla L, 10 euros\n\nCamiseta roja\n\n\n\n", screen(activity));
		// Speech goes heading, then each description in basket order, then the total.
		assertEquals(Arrays.asList("Resumen de las prendas que llevas a pagar: ", "Camiseta roja, talla M, 15 euros",
				"Falda azul, talla L, 10 euros", "Camiseta roja", TOTAL), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
	}

	@Test
	public void emptySummaryAndFailedVoiceCheck()
	{
		ResumeActivity activity = summary().get();
		assertEquals("No has añadido items a la cesta.", screen(activity));
		// The screen and the speech differ in the accent on "ítems".
		assertEquals(Arrays.asList("No has añadido ítems a la cesta."), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
		// Even an empty summary starts the voice-data check, and a failed result opens the
		// install-data activity.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void calcularSpeaksTheTotalAgain()
	{
		ResumeActivity activity = summary("CRBM", "FAAL").get();
		activity.findViewById(R.id.btnCalcular).performClick();
		assertEquals(TOTAL, spoken());
		// Five entries: the four from the first summary (heading, two items, total) plus the
		// repeated total.
		assertEquals(5, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
	}

	@Test
	public void eliminarThenScanDeletesTheItem()
	{
		enableNfc();
		ActivityController<ResumeActivity> controller = summary("CRBM", "FAAL");
		ResumeActivity activity = controller.get();
		NFCApplication app = (NFCApplication) activity.getApplication();

		// Without Eliminar, a scan leaves the basket alone.
		controller.pause().newIntent(tag("CRBM")).resume();
		assertEquals(2, app.getItems().size());

		activity.findViewById(R.id.btnEliminar).performClick();
		// Eliminar arms a delete mode and asks for a tag.
		assertEquals("Acerca el teléfono a la etiqueta del producto que deseas eliminar de su cesta.", spoken());
		// A tag that is not text leaves the basket and delete mode alone.
		controller.pause().newIntent(tag(NdefRecord.createUri("http://example.com"))).resume();
		assertEquals(2, app.getItems().size());
		// A text tag in delete mode removes the matching entry, the summary is redrawn, and the
		// last thing spoken is the remaining item's description.
		controller.pause().newIntent(tag("CRBM")).resume();
		assertEquals(Arrays.asList("FAAL"), app.getItems());
		assertEquals("Falda azul, talla L, 10 euros\n\n\n\n", screen(activity));
		assertEquals("Falda azul, talla L, 10 euros", spoken());

		activity.findViewById(R.id.btnEliminar).performClick();
		// A code that is not in the basket is reported as not deleted, and the basket stays
		// unchanged.
		controller.pause().newIntent(tag("JNEX")).resume();
		assertEquals("Ese elemento no se encontraba en su cesta. No se ha podido eliminar.", spoken());
		assertEquals(Arrays.asList("FAAL"), app.getItems());
	}
}
