/*
 * Shows and speaks the text of an NFC tag's first text record, and lets the user add it to or drop
 * it from a basket kept by the application object. onCreate builds the screen and a TextToSpeech
 * engine. When the device has NFC, it also creates an NfcDetector and an NdefReader, with this
 * activity listening to both. A tag read stores the messages, and showList decodes the first one,
 * shows its text, saves it as the application's pending nfc data and starts a voice-data check.
 * onActivityResult then rebuilds the engine so that onInit speaks the pending data, and the two
 * buttons consume it and reset it to an empty string.
 */
package es.zalnelio.blindwizardshopper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.zalnelio.blindwizardshopper.nfc.NdefReader;
import es.zalnelio.blindwizardshopper.nfc.NfcDetector;
import es.zalnelio.blindwizardshopper.utils.Utils;

import java.util.List;

import org.nfctools.ndef.NdefContext;
import org.nfctools.ndef.NdefMessageDecoder;
import org.nfctools.ndef.Record;
import org.nfctools.ndef.wkt.records.TextRecord;

public class MainActivity extends Activity implements NfcDetector.NfcIntentListener, NdefReader.NdefReaderListener, TextToSpeech.OnInitListener
{
	private static final String TAG = "BWS_BENASQUE";

	/**
	 * Request code for the voice-data check started in showList; onActivityResult acts only on
	 * this code.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	private TextView txt;
	private Button anadir,rechazar;

	protected NdefReader reader;
	protected NfcDetector detector;
	/**
	 * False means the current intent has not been handed to the detector yet. onNewIntent resets
	 * it and onResume sets it before processing, so a plain resume does not process the same
	 * intent twice.
	 */
	protected boolean intentProcessed = false;
	/**
	 * Set only by readNdefMessages and never cleared here, so it keeps the last messages until a
	 * later read replaces them.
	 */
	protected NdefMessage[] messages;
	private TextToSpeech tts;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        txt = (TextView)findViewById(R.id.txtValue);
        anadir = (Button)findViewById(R.id.btnAnadir);
        rechazar = (Button)findViewById(R.id.btnRechazar);
        anadir.setOnClickListener(anadirListener);
        rechazar.setOnClickListener(rechazarListener);
        // This first engine's onInit speaks whatever pending nfc data the application already
        // holds, and speaks nothing if that is null or empty.
        tts = new TextToSpeech(this, this);
        
        if (BuildConfig.DEBUG)Log.d(TAG,"onCreate");
       	    
		// Without NFC, detector and reader stay null, and onResume and onPause skip the detector.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
		{
			onNfcFeatureNotFound();
		} 
		else 
		{
			detector = new NfcDetector(this);
			detector.setListener(this);
			onNfcFeatureFound();
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
	    // Only menu_resume is handled, and it opens ResumeActivity; every item reports the
	    // selection as consumed by returning true.
	    switch (item.getItemId())
	    {
	        case R.id.menu_resume:            	
            	Intent i = new Intent(this, ResumeActivity.class);
	    	   	startActivity(i);
	            break;
	        default:
	            break;
	    }
	    return true;
	}
	
	protected void onNfcFeatureNotFound()
	{
		
	}
	
	protected void onNfcFeatureFound()
	{
		reader = new NdefReader();
		reader.setListener(this);	
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        if (detector != null)
        {
        	// Enabled on every resume and disabled in onPause, so foreground dispatch is active
        	// only while this screen is in front.
        	detector.enableForeground();
        	if (!intentProcessed) 
        	{
	            intentProcessed = true;
	            detector.processIntent();
            }
        }
    }    
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        if (detector !=null)
        	detector.disableForeground();
    }   
	
    @Override
    public void onNewIntent(Intent intent) 
    {
        if (BuildConfig.DEBUG)Log.d(TAG,"onNewIntent");                
        // Clearing the flag makes the next onResume process this intent, and setIntent makes it
        // the intent that getIntent returns.
        intentProcessed = false;
        setIntent(intent);
    }    
	    
    @Override
    protected void onDestroy() 
    {
        // Releases the speech engine before the activity is torn down.
        tts.shutdown();
        super.onDestroy();
    }   
	
	@Override
	public void nfcIntentDetected(Intent intent, String action)
	{
    	if (BuildConfig.DEBUG)Log.d(TAG,"nfcIntentDetected: " + action);
    	// If the read fails, the prompt is restored. If it succeeds but no messages have been
    	// stored, the screen is left as it was.
    	if (reader.read(intent))
    	{        	
            if (messages != null)
            {
            	showList();	
            }
        }
        else
        {
        	clearList();	
        }
		
	}	
	
	private void clearList()
	{
		txt.setText("Acerca el teléfono a una etiqueta NFC.");
	}
	
	@Override
	public void readNdefMessages(NdefMessage[] messages)
	{
    	// Only stores the messages; nfcIntentDetected decides whether to display them through
    	// showList.
    	this.messages = messages;    	
	}
	
	@Override
	public void readNdefEmptyMessage()
	{
		
	}
	
	@Override
	public void readNonNdefMessage()
	{
		
	}
	
	private void showList()
	{
		if (messages != null && messages.length > 0)
		{
			// Only the first message and its first record are used. A tag whose first record is not
			// a text record is treated as one without NDEF.
			byte[] messagePayload = messages[0].toByteArray();

			NdefMessageDecoder ndefMessageDecoder = NdefContext.getNdefMessageDecoder();
			List<Record> records = ndefMessageDecoder.decodeToRecords(messagePayload);

			Record record = records.get(0);

			if (!(record instanceof TextRecord))
			{
				clearList();
				return;
			}
			TextRecord textRecord = (TextRecord) record;
			
			// Shows the raw text and its Utils.getNfCString form, joined by " - ".
			txt.setText(textRecord.getText()  + " - " + Utils.getNfCString(textRecord.getText()));
			
			((NFCApplication)getApplication()).setNfcData(textRecord.getText());
			// The pending data is already saved, so when this check passes, onActivityResult
			// rebuilds the engine and its onInit speaks the new text.
			Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);		
						
		}		
		else
		{
			clearList();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_DATA_CHECK_CODE)
        {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
            {
                // A fresh engine triggers a new onInit, which is what speaks the saved tag text;
                // the old engine is shut down first.
                tts.shutdown();
                tts = new TextToSpeech(this, this);
            }
            else 
            {
                // When voice data is missing, the installer is opened and the tag text is not
                // spoken.
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        }

    }
	

	
	//TODO control errores tts
    @Override
    public void onInit(int status) 
    {
         if (status == TextToSpeech.SUCCESS) 
         {   
        	 String toSpeech = ((NFCApplication)getApplication()).getNfcData();
        	 // QUEUE_FLUSH drops any speech still queued, so the new tag's text starts at once.
        	 if (toSpeech != null && toSpeech.length() > 0)
        		 tts.speak(Utils.getNfCString(toSpeech), TextToSpeech.QUEUE_FLUSH, null);
        }
        else 
        {
             // initialization failed.
         }

    }
    
    /**
     * anadir: pending data that is non-null and not "" is added to the basket and reset to "". A
     * second press before another tag is read therefore takes the "nothing to add" branch.
     */
    View.OnClickListener anadirListener = new View.OnClickListener() 
    {
		
		@Override
		public void onClick(View v) 
		{
			if (((NFCApplication)getApplication()).getNfcData() != null && !((NFCApplication)getApplication()).getNfcData().equals(""))
			{
				((NFCApplication)getApplication()).addItem(((NFCApplication)getApplication()).getNfcData());
				((NFCApplication)getApplication()).setNfcData("");
				txt.setText("");
				tts.speak("Se ha añadido el producto a la cesta", TextToSpeech.QUEUE_ADD, null);
				Log.d(TAG,"Si hay elemento que añadir, pero en teoria se deja a blanco");
				Log.d(TAG,"Valor de application.getNfcData() [" + ((NFCApplication)getApplication()).getNfcData() + "]");				
			}
			else
			{
				tts.speak("No hay elemento que añadir.", TextToSpeech.QUEUE_ADD, null);
				Log.d(TAG,"No hay elemento que añadir");
				Log.d(TAG,"Valor de application.getNfcData() [" + ((NFCApplication)getApplication()).getNfcData() + "]");				
			}
			
		}
	};
	
	/**
	 * rechazar: clears non-empty pending data without adding it, so a later anadir press has
	 * nothing to add.
	 */
	View.OnClickListener rechazarListener = new View.OnClickListener() 
    {
		
		@Override
		public void onClick(View v) 
		{
			if (((NFCApplication)getApplication()).getNfcData() != null && !((NFCApplication)getApplication()).getNfcData().equals(""))
			{
				((NFCApplication)getApplication()).setNfcData("");
				tts.speak("Producto descartado.", TextToSpeech.QUEUE_ADD, null);
				txt.setText("");
			}
			else
			{
				tts.speak("No se puede descartar ningún producto.", TextToSpeech.QUEUE_ADD, null);
			}			
		}
	};
	
	
}
