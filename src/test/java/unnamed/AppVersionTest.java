/*
 * Unit tests of AppVersion: the current version, its packed hashCode and text form, ordering by
 * part, and rejection of any part outside 0 to 255.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppVersionTest {

    @Test
    public void packsThePartsAndPrintsThem() {
        AppVersion current = AppVersion.Companion.getCURRENT();
        assertEquals(new AppVersion(1, 4, 21), current);
        // The parts pack as major times 65536, plus minor times 256, plus patch. For 1.4.21 that
        // is 65536 + 1024 + 21 = 66581, and each part takes 8 bits.
        assertEquals(65536 + 1024 + 21, current.hashCode());
        assertEquals("1.4.21", current.toString());
    }

    @Test
    public void ordersByMajorThenMinorThenPatch() {
        AppVersion v = new AppVersion(1, 4, 21);
        assertTrue(v.compareTo(new AppVersion(1, 4, 22)) < 0);
        assertTrue(v.compareTo(new AppVersion(1, 5, 0)) < 0);
        // Major outranks everything after it, so 2.0.0 is greater than even the highest 1.x.y.
        assertTrue(new AppVersion(2, 0, 0).compareTo(new AppVersion(1, 255, 255)) > 0);
        assertEquals(0, v.compareTo(new AppVersion(1, 4, 21)));
    }

    @Test
    public void partsOutsideZeroTo255Throw() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new AppVersion(1, 256, 0));
        assertEquals("Version components are out of range: 1.256.0", e.getMessage());
        // Negative parts throw the same exception as parts above 255.
        assertThrows(IllegalArgumentException.class, () -> new AppVersion(-1, 0, 0));
    }
}
