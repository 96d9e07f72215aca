/*
 * Checks how keys returned by xe.a compare under equals and hashCode, built from small Api
 * instances and an Options type with value equality. One test expects keys with options to match
 * only when both the Api and the options are equal; the other expects a key made without options
 * to equal only itself.
 */
package com.google.android.gms.b;

import com.google.android.gms.common.api.Api;

import org.junit.Test;

import static org.junit.Assert.*;

public class XeTest {

    /**
     * Compares and hashes by its string, so two instances made from equal strings count as the
     * same options in the key comparisons.
     */
    static class Options implements Api.ApiOptions {
        final String value;

        Options(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Options && ((Options) o).value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Api<Options> api(String name) {
        return new Api(name, new Api.AbstractClientBuilder() {
        }, new Api.ClientKey());
    }

    @Test
    public void keysWithOptionsCompareByApiAndOptions() {
        Api<Options> first = api("first");
        Api<Options> second = api("second");
        // Two separate key objects over the same Api and equal options are expected to be equal
        // and to share a hash code.
        assertEquals(xe.a(first, new Options("a")), xe.a(first, new Options("a")));
        assertEquals(xe.a(first, new Options("a")).hashCode(), xe.a(first, new Options("a")).hashCode());
        assertNotEquals(xe.a(first, new Options("a")), xe.a(first, new Options("b")));
        assertNotEquals(xe.a(first, new Options("a")), xe.a(second, new Options("a")));
        assertEquals("first", xe.a(first).a());
    }

    @Test
    public void keyWithoutOptionsEqualsOnlyItself() {
        Api<Options> first = api("first");
        xe<Options> key = xe.a(first);
        assertEquals(key, key);
        // A second key built the same way is expected to differ, unlike the option-carrying keys
        // above.
        assertNotEquals(key, xe.a(first));
        assertNotEquals(key, xe.a(first, new Options("a")));
        assertNotEquals(xe.a(first, new Options("a")), key);
    }
}
