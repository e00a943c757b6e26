/*
 * Reads back the basket kept by the application object, totals the items' prices and lets the user
 * remove an item by reading its NFC tag. onCreate starts a TextToSpeech engine and a voice-data
 * check, and wires an NfcDetector and NdefReader the same way the main screen does. When the
 * engine reports success, onInit shows and speaks every item and then speaks the total. Pressing
 * eliminar turns on bDelete, so the next tag whose first record is text is passed to deleteItem; a
 * successful delete rebuilds and respeaks the list. Pressing calcular only speaks the total held
 * in mAmount again.
 */
package es.zalnelio.blindwizardshopper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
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

public class ResumeActivity extends Activity implements NfcDetector.NfcIntentListener, NdefReader.NdefReaderListener, TextToSpeech.OnInitListener
{
	
	private static final String TAG = "BWS_BENASQUE";
	private int MY_DATA_CHECK_CODE = 0;
	private TextToSpeech tts;
	private TextView txt;
	private Button calcular, eliminar;
	/**
	 * Sum of the parsed prices, filled by setTxt and read by setAmount. Until onInit succeeds it
	 * stays 0, so calcular speaks nothing.
	 */
	private int mAmount = 0;
	/**
	 * Delete mode. eliminar turns it on, and deleteElement turns it off only when deleteItem
	 * returns 0 or -1.
	 */
	boolean bDelete = false;
	
	protected NdefReader reader;
	protected NfcDetector detector;
	protected boolean intentProcessed = false;
	protected NdefMessage[] messages;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.resume);
		tts = new TextToSpeech(this, this);        
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // Only a failed check is acted on; unlike the main screen, the engine created above is
        // kept when the check passes.
        startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);		
        txt = (TextView) findViewById(R.id.txtResume);
        calcular = (Button) findViewById(R.id.btnCalcular);
        eliminar = (Button) findViewById(R.id.btnEliminar);
        calcular.setOnClickListener(calcularListener);
        eliminar.setOnClickListener(eliminarListener);
        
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
	
	private void setTxt()
    {  	
    	List<String> items = ((NFCApplication)getApplication()).getItems();
    	String result = "";
    	// Reset before summing, so rebuilding the list after a delete does not add to the old
    	// total.
    	mAmount = 0;
		if (items != null && items.size() > 0)
		{
			// Every phrase uses QUEUE_ADD, so the header, each item and then the total play in
			// order after any speech already queued.
			tts.speak("Resumen de las prendas que llevas a pagar: ", TextToSpeech.QUEUE_ADD, null);
			for (int i=0; i<items.size(); i++)
			{
				String item = items.get(i);
				tts.speak(Utils.getNfCString(item), TextToSpeech.QUEUE_ADD, null);				
				result += Utils.getNfCString(item) +"\n\n";

				// The price key is the single character at index 2 of the item text. For example,
				// an item text "ABCD" gives key "C"; a shorter text has no key and costs 0. The
				// looked-up price is trimmed and parsed as a whole number.
				String price = Utils.getPrice(item.length() > 2 ? item.substring(2,3) : "").trim();	
				// parseInt accepts only an optional sign and digits, so a trimmed price such as
				// "12" adds 12 to the total.
				int iprice = Integer.parseInt(price);
				mAmount+=iprice;
			}			
			// Removes the "\n\n" left after the last item; for example, "A\n\nB\n\n" becomes
			// "A\n\nB".
			result = result.substring(0, result.length()-2);
			txt.setText(result+"\n\n\n\n");			
		}
		else
		{
			txt.setText("No has añadido items a la cesta.");
			tts.speak("No has añadido ítems a la cesta.", TextToSpeech.QUEUE_ADD, null);
			
		}				
	}
	
    private void setAmount()
    {
    	// A total of 0, from an empty basket or from prices that are all zero, speaks nothing.
    	if (mAmount != 0)
    	{		    
    		String total = "Su compra asciende a un total de " + mAmount + " euros. Prepara la cantidad para pasar por caja.";
			tts.speak(total, TextToSpeech.QUEUE_ADD, null);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == MY_DATA_CHECK_CODE && resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
        {
            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installIntent);
        }

    }
	
	@Override
    public void onInit(int status) 
    {
         if (status == TextToSpeech.SUCCESS) 
         {   
        	setTxt();
        	setAmount();
        }
        else 
        {
            // initialization failed.
         }

    }	

	
	@Override
	public void readNdefMessages(NdefMessage[] messages)
	{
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
	
	@Override
	public void nfcIntentDetected(Intent intent, String action)
	{
    	// Unlike the main screen, a failed read changes nothing. A successful read goes to
    	// deleteElement, which does nothing unless delete mode is on.
    	if (reader.read(intent))
    	{        	
            if (messages != null)
            {
            	deleteElement();            
            }
        }
		
	}
	
	protected void onNfcFeatureNotFound()
	{
		
	}
	
	protected void onNfcFeatureFound()
	{
		reader = new NdefReader();
		reader.setListener(this);	
	}
	
    View.OnClickListener calcularListener= new View.OnClickListener()
    {
		
		@Override
		public void onClick(View v) 
		{
			setAmount();			
		}
	};
	
    View.OnClickListener eliminarListener = new View.OnClickListener()
    {
		
		@Override
		public void onClick(View v) 
		{
			// Arms delete mode, so the next tag read is treated as the item to remove.
			tts.speak("Acerca el teléfono a la etiqueta del producto que deseas eliminar de su cesta.", TextToSpeech.QUEUE_ADD, null);
			bDelete = true;
		}
	};

	
	private void deleteElement()
	{
		if (messages != null && messages.length > 0 && bDelete)
		{
			byte[] messagePayload = messages[0].toByteArray();

			NdefMessageDecoder ndefMessageDecoder = NdefContext.getNdefMessageDecoder();
			List<Record> records = ndefMessageDecoder.decodeToRecords(messagePayload);

			Record record = records.get(0);

			// A tag whose first record is not a text record changes nothing and leaves delete
			// mode on.
			if (!(record instanceof TextRecord))
				return;
			TextRecord textRecord = (TextRecord) record;
			
			String elementToDelete = textRecord.getText();

			// deleteItem's result is checked only against 0 and -1; any other value says nothing
			// and leaves delete mode on.
			int result = ((NFCApplication)getApplication()).deleteItem(elementToDelete);
			
			if (result == 0)
			{
				bDelete = false;
				tts.speak("El elemento se ha eliminado de su cesta.", TextToSpeech.QUEUE_ADD, null);	
				// Rebuilds the shown and spoken list and recomputes mAmount; the new total is
				// spoken only when calcular is pressed.
				setTxt();				
			}				
			else if (result == -1)
			{
				tts.speak("Ese elemento no se encontraba en su cesta. No se ha podido eliminar.", TextToSpeech.QUEUE_ADD, null);
				bDelete = false;				
			}
						
		}
	}
	
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        if (detector != null)
        {
        	// Same pairing as the main screen: foreground dispatch is enabled here and disabled in
        	// onPause, and intentProcessed makes each delivered intent be processed once.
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
    protected void onDestroy() 
    {
        // Releases the speech engine before the activity is torn down.
        tts.shutdown();
        super.onDestroy();
    }   
	
    @Override
    public void onNewIntent(Intent intent) 
    {
        if (BuildConfig.DEBUG)Log.d(TAG,"onNewIntent");                
        // Lets the next onResume hand this new intent to the detector.
        intentProcessed = false;
        setIntent(intent);
    }    
	
}
