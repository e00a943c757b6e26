/*
 * Turns a product code into a description and a price by looking up each character position in a
 * fixed table. The tables are filled once in the static block. getNfCString builds the text from
 * independent parts, each empty when its position is missing or unknown, then trims leading
 * separators. getPrice reads the price table alone.
 */
package es.zalnelio.blindwizardshopper.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes a product code read from a tag. A code is four letters: garment, colour, price key and
 * size, each looked up in its own table.
 */
public class Utils
{
	private static final Map<String, String> GARMENTS = new HashMap<String, String>();
	private static final Map<String, String> COLOURS = new HashMap<String, String>();
	private static final Map<String, String> PRICES = new HashMap<String, String>();
	private static final Map<String, String> SIZES = new HashMap<String, String>();

	static
	{
		GARMENTS.put("C", "Camiseta");
		GARMENTS.put("F", "Falda");
		GARMENTS.put("B", "Blusa");
		GARMENTS.put("J", "Chaqueta");
		COLOURS.put("R", "roja");
		COLOURS.put("A", "azul");
		COLOURS.put("V", "verde");
		COLOURS.put("N", "negra");
		COLOURS.put("B", "blanca");
		PRICES.put("A", "10");
		PRICES.put("B", "15");
		PRICES.put("C", "20");
		PRICES.put("D", "30");
		PRICES.put("E", "50");
		SIZES.put("S", "S");
		SIZES.put("M", "M");
		SIZES.put("L", "L");
		SIZES.put("X", "XL");
	}

	/**
	 * Returns the product's description, for example "Camiseta roja, talla M, 15 euros" for
	 * "CRBM". A letter that its table lacks adds nothing.
	 */
	public static String getNfCString(String code)
	{
		// Size is placed before price even though price sits at index 2, so the text order differs
		// from the code order; for "FAAL" this gives "Falda" + " azul" + ", talla L" + ", 10
		// euros".
		String description = part(GARMENTS, code, 0, "%s") + part(COLOURS, code, 1, " %s")
				+ part(SIZES, code, 3, ", talla %s") + part(PRICES, code, 2, ", %s euros");
		// With an unknown garment letter the text would start with a space or comma; "ZBEZ" builds
		// " blanca, 50 euros", and stripping leaves "blanca, 50 euros".
		return description.replaceFirst("^[ ,]+", "");
	}

	/**
	 * Returns the price in whole euros for a price key, or "0" for an unknown key.
	 */
	public static String getPrice(String key)
	{
		return PRICES.containsKey(key) ? PRICES.get(key) : "0";
	}

	private static String part(Map<String, String> table, String code, int index, String format)
	{
		// A code too short for the position yields nothing instead of throwing, so "CR" gives just
		// "Camiseta roja".
		if (code.length() <= index)
			return "";
		String value = table.get(code.substring(index, index + 1));
		return value == null ? "" : String.format(format, value);
	}
}
