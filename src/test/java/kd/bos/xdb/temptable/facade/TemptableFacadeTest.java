/*
 * Checks temporary-table facades made by the factory: their names, the data they hold and the
 * longest string length, closing with listeners, and TemptableFacadeTrappers.closeAll closing
 * whatever the thread left open.
 */
package kd.bos.xdb.temptable.facade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TemptableFacadeTest {

    @Test
    void insertsReadBackAndMeasure() {
        TemptableFacade facade = TemptableFacadeFactory.create(TemptableType.BIG_STRING);
        assertTrue(facade.getName().startsWith("@TMP_"));
        // Every facade made gets its own name, even one of another type.
        assertNotEquals(facade.getName(), TemptableFacadeFactory.create(TemptableType.STRING).getName());
        List<Object> first = Arrays.asList("ab", "abc");
        facade.insert(first);
        assertEquals(3, facade.getMaxDataLength());
        // The second insert adds a non-string value, 7; the length is 6 from "abcdef".
        facade.insert(Arrays.asList("abcdef", 7));
        assertEquals(Arrays.asList("ab", "abc", "abcdef", 7), new ArrayList<>(facade.getData()));
        // The list passed to insert is unchanged after later inserts.
        assertEquals(Arrays.asList("ab", "abc"), first);
        assertEquals(6, facade.getMaxDataLength());

        TemptableFacade longs = TemptableFacadeFactory.create(TemptableType.LONG);
        longs.insert(Arrays.asList(1L, 2L));
        // A LONG facade reports 0 even after values are inserted.
        assertEquals(0, longs.getMaxDataLength());
        // Closes the facades this test leaves open.
        TemptableFacadeTrappers.closeAll();
    }

    @Test
    void closeTellsEachListenerOnce() {
        TemptableFacade facade = TemptableFacadeFactory.create(TemptableType.LONG);
        facade.insert(Arrays.asList(1L));
        int[] calls = new int[2];
        TemptableFacadeListener counting = () -> calls[1]++;
        facade.addListener(() -> {
            calls[0]++;
            throw new IllegalStateException("listener fails");
        });
        facade.addListener(null);
        facade.addListener(counting);
        facade.addListener(counting);
        facade.close();
        facade.close();
        // The throwing listener runs once and does not stop the others. The null listener is
        // skipped, and counting, though added twice, runs once. The second close calls no
        // listener.
        assertArrayEquals(new int[] { 1, 1 }, calls);
        assertNull(facade.getData());
    }

    @Test
    void closeAllClosesWhatTheThreadLeftOpen() {
        TemptableFacadeImpl a = (TemptableFacadeImpl) TemptableFacadeFactory.create(TemptableType.LONG);
        TemptableFacadeImpl b = (TemptableFacadeImpl) TemptableFacadeFactory.create(TemptableType.STRING);
        TemptableFacadeTrappers.closeAll();
        assertTrue(a.isClosed());
        assertTrue(b.isClosed());
    }
}
