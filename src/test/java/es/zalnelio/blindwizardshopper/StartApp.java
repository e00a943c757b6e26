/*
 * Keeps one activity controller throughout, so every scan arrives as a new intent between pause
 * and resume, as a tag read while the app is in front would. After each step, print fires the
 * newest engine's onInit and writes the screen and the whole spoken list to standard output.
 */
package es.zalnelio.blindwizardshopper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The start, not a test: runs MainActivity under Robolectric, which stands in for the phone, and
 * does the host's part only. It launches the app on a device with NFC, makes each speech engine
 * ready, passes the voice-data check and delivers a scanned text tag for each text in -Dtag
 * (separated by commas), printing the screen and the speech after each step.
 * mvn test -Dtest=StartApp -Dtag=CRBM,FAAL
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		MainActivityTest.enableNfc();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		MainActivity activity = controller.get();
		print("start", activity);
		// With no -Dtag, or with doubled commas, the split yields empty texts, and these are
		// skipped.
		for (String text : System.getProperty("tag", "").split(","))
		{
			if (text.isEmpty())
				continue;
			controller.pause().newIntent(MainActivityTest.tag(text)).resume();
			// Each scan starts a voice-data check that must pass before speech; taking the request
			// off the queue lets the next scan find its own.
			Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
			print("tag " + text, activity);
		}
	}

	private static void print(String step, MainActivity activity)
	{
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// onInit is fired again on every print, on whichever engine is newest, so a scan's engine
		// is made ready after its check has passed.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		System.out.println("[" + step + "] screen: " + ((TextView) activity.findViewById(R.id.txtValue)).getText());
		System.out.println("[" + step + "] spoken: " + shadowOf(tts).getSpokenTextList());
	}
}
