/*
 * Checks that AesUtils.encrypt gives different output for the same text and seed on two calls, and
 * that decrypt with that seed recovers the text from each.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class AesUtilsTest {
    @Test
    public void aTextComesBackWithItsSeedAndEncryptsDifferentlyEachTime() {
        String first = AesUtils.encrypt("seed", "secret");
        String second = AesUtils.encrypt("seed", "secret");

        assertNotNull(first);
        assertNotEquals(first, second);
        assertEquals("secret", AesUtils.decrypt("seed", first));
        assertEquals("secret", AesUtils.decrypt("seed", second));
    }
}
