/*
 * Checks the pointer rules of the emulated native layer. A pointer map hands back each object's
 * own ptr. A filter engine is addressed by the pointer of the platform that owns it, and
 * destroying the platform makes both unreachable. A filter is a JS value that the subscription and
 * notification natives refuse. A lookup with a pointer that is absent or of the wrong kind throws
 * IllegalArgumentException.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.galvovo.libadblockplus.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the emulated native layer that the ad blocker rests on. */
@RunWith(RobolectricTestRunner.class)
public class EmulatedNativesTest {

    @Test
    public void pointerMapReleasesEachObjectOnce() {
        final PointerObjectMap<JsValueEmu> map = new PointerObjectMap<>();
        final JsValueEmu value = new JsValueEmu("text");
        final long ptr = map.put(value);

        assertEquals(value.ptr(), ptr);
        assertSame(value, map.getOrThrow(ptr));
        assertSame(value, map.remove(ptr));
        // A second remove returns null, while getOrThrow with the same pointer throws.
        assertNull(map.remove(ptr));
        assertThrows(IllegalArgumentException.class, () -> map.getOrThrow(ptr));
    }

    @Test
    public void filterEngineIsAddressedByItsPlatform() {
        final PlatformEmuNative platforms = PlatformEmuNative.shared();
        final long platform = platforms.ctor(null, null, null, "base");
        platforms.setUpJsEngine(platform, AppInfo.builder().build(), 0);
        platforms.ensureFilterEngine(platform);
        final long engine = platforms.getOrThrow(platform).getFilterEngine().ptr();

        assertEquals("cdn.example.com", FilterEngineEmuNative.shared().getHostFromURL(platform, "https://cdn.example.com/a.js"));
        // The engine's own pointer is refused here; only its platform's pointer works.
        assertThrows(IllegalArgumentException.class, () -> FilterEngineEmuNative.shared().getHostFromURL(engine, "https://a.b/"));

        platforms.dtor(platform);
        assertThrows(IllegalArgumentException.class, () -> FilterEngineEmuNative.shared().getHostFromURL(platform, "https://a.b/"));
        // Destroying the platform also removes its engine from the engine map.
        assertThrows(IllegalArgumentException.class, () -> FilterEngineEmuNative.shared().getOrThrow(engine));
    }

    @Test
    public void filtersAreJsValuesThatOtherKindsReject() {
        final long filter = FilterEmuNative.shared().ctor("doubleclick.net");

        assertEquals("doubleclick.net", JsValueEmuNative.shared().asString(filter));
        // The filter's pointer exists but is neither a subscription nor a notification, so these
        // natives throw.
        assertThrows(IllegalArgumentException.class, () -> SubscriptionEmuNative.shared().isListed(filter));
        assertThrows(IllegalArgumentException.class, () -> NotificationEmuNative.shared().getTitle(filter));
        JsValueEmuNative.shared().dtor(filter);
        // After dtor the pointer is gone from the JS value map.
        assertThrows(IllegalArgumentException.class, () -> JsValueEmuNative.shared().asString(filter));
    }
}
