/*
 * Keeps shopping state in the Application object so it outlives any one activity: one pending code
 * string and an ordered list of basket entries, which may repeat.
 */
package es.zalnelio.blindwizardshopper;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pending item read from the last tag (nfcData) and the basket of item texts, shared by
 * MainActivity and ResumeActivity.
 */
public class NFCApplication extends Application
{
	private String nfcData;
	private List<String> items = new ArrayList<String>();

	public String getNfcData()
	{
		return nfcData;
	}

	public void setNfcData(String nfcData)
	{
		this.nfcData = nfcData;
	}

	public void addItem(String item)
	{
		items.add(item);
	}

	public List<String> getItems()
	{
		// Returns the live list, not a copy, so callers see and change the basket itself.
		return items;
	}

	/**
	 * Removes one item equal to the given text. Returns 0 when it was removed, -1 when the basket
	 * held none.
	 */
	public int deleteItem(String item)
	{
		// List.remove(Object) drops only the first equal entry, so one call leaves any other
		// copies of the same code in the basket.
		return items.remove(item) ? 0 : -1;
	}
}
