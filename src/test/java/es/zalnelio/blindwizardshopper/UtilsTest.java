/*
 * Unknown code letters drop out of the description, and an unknown price key reads as "0".
 */
package es.zalnelio.blindwizardshopper;

import static org.junit.Assert.assertEquals;

import es.zalnelio.blindwizardshopper.utils.Utils;

import org.junit.Test;

public class UtilsTest
{
	@Test
	public void lettersMissingFromTheTablesAddNothing()
	{
		assertEquals("blanca, 50 euros", Utils.getNfCString("ZBEZ"));
		assertEquals("0", Utils.getPrice("Z"));
	}
}
