/*
 * Tests for small helpers that need no Android runtime. EventUploaderFactory builds a new uploader
 * on each get from its providers, ExecutorRegistry passes each registered executor to a static
 * observer, and OwnerRunnable runs its work on every call. CacheFileFilter accepts only the .cache
 * file name, ServiceGate sets up its flags once, and RequestBody checks its bounds and null
 * content. The test that replaces static state restores it in a finally block, so later tests see
 * the default observer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SmallPartsTest {

    @Test
    public void uploaderFactoryAsksEachProviderOncePerUploader() {
        AtomicInteger asked = new AtomicInteger();
        Executor executor = Runnable::run;
        UploaderConfig config = new UploaderConfig() { };
        // Only the fifth provider counts its calls. Two get calls asking it twice shows that each
        // uploader comes from new provider lookups, not a cached value.
        EventUploaderFactory factory = EventUploaderFactory.create(() -> null, () -> null, () -> null, () -> null,
                () -> { asked.incrementAndGet(); return executor; }, () -> null, () -> config);
        EventUploader first = factory.get();
        EventUploader second = factory.get();
        assertNotSame(first, second);
        assertEquals(2, asked.get());
        assertSame(executor, second.executor);
        assertSame(config, second.config);
    }

    @Test
    public void registryShowsTheExecutorToTheObserverAndReturnsIt() {
        List<Executor> seen = new ArrayList<>();
        Executor executor = Runnable::run;
        // observer is a static field, so it is put back to DefaultExecutorObserver.INSTANCE even
        // if the assertion throws.
        ExecutorRegistry.observer = seen::add;
        try {
            assertSame(executor, ExecutorRegistry.registerExecutor(executor));
        } finally {
            ExecutorRegistry.observer = DefaultExecutorObserver.INSTANCE;
        }
        assertEquals(Arrays.asList(executor), seen);
    }

    @Test
    public void ownerRunnableRunsTheOwnersWorkEachTime() {
        AtomicInteger runs = new AtomicInteger();
        Runnable runnable = OwnerRunnable.create(runs::incrementAndGet);
        runnable.run();
        runnable.run();
        assertEquals(2, runs.get());
    }

    @Test
    public void cacheFilterListsOnlyCacheFiles() throws IOException {
        File dir = Files.createTempDirectory("cachefilter").toFile();
        // Only a.cache is listed. b.txt has another extension, and the bare name cache shows that
        // containing the word is not enough.
        for (String name : new String[]{"a.cache", "b.txt", "cache"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        assertArrayEquals(new String[]{"a.cache"}, dir.list(CacheFileFilter.getInstance()));
        // The files are deleted before the directory, because File.delete does not remove a
        // directory that still has entries.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    @Test
    public void serviceGateBuildsItsFlagsOnce() {
        // initialize reports true, instance.get returns one shared object on repeated calls, and
        // the flag checked is off.
        assertTrue(ServiceGate.initialize());
        assertSame(ServiceGate.instance.get(), ServiceGate.instance.get());
        assertFalse(ServiceGate.isFlagEnabled());
    }

    @Test
    public void requestBodyChecksItsRange() {
        // With length 4, offset 1 and count 3 end exactly at the array's end. Offset 2 with count
        // 3 runs one past it, and offsets -1 and 5 are out of range, so each of those throws
        // ArrayIndexOutOfBoundsException.
        byte[] content = new byte[4];
        assertNotNull(RequestBody.createFromBytes(null, content));
        assertNotNull(RequestBody.createFromRange(null, content, 1, 3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> RequestBody.createFromRange(null, content, 2, 3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> RequestBody.createFromRange(null, content, -1, 1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> RequestBody.createFromRange(null, content, 5, 0));
        // A null array throws NullPointerException with the message content == null.
        NullPointerException e = assertThrows(NullPointerException.class, () -> RequestBody.createFromRange(null, null, 0, 0));
        assertEquals("content == null", e.getMessage());
    }
}
