/*
 * Wraps an Api and optional options into a key for hash-based lookups: one factory gives an
 * identity key hashed by System.identityHashCode, the other a value key hashed from api and
 * options together. The hash is computed once in the constructor and only returned by hashCode,
 * and equals compares api and options only when both keys carry options.
 */
package com.google.android.gms.b;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

/**
 * Identity key built from an Api, with or without options. noOptions records that no options
 * were given.
 */
public final class xe<O extends Api.ApiOptions> {
   private final Api<O> api;
   private final int hash;
   private final boolean noOptions;
   private final O options;

   private xe(Api<O> api) {
      this.noOptions = true;
      this.api = api;
      this.options = null;
      this.hash = System.identityHashCode(this);
   }

   private xe(Api<O> api, O options) {
      this.noOptions = false;
      this.api = api;
      this.options = options;
      this.hash = Objects.hashCode(this.api, this.options);
   }

   public static <O extends Api.ApiOptions> xe<O> a(Api<O> api) {
      return new xe<>(api);
   }

   public static <O extends Api.ApiOptions> xe<O> a(Api<O> api, O options) {
      return new xe<>(api, options);
   }

   public String a() {
      return this.api.zad();
   }

   // A key created without options is only equal to itself.
   @Override
   public boolean equals(Object o) {
      boolean result = true;
      if(o != this) {
         if(!(o instanceof xe)) {
            result = false;
         } else {
            xe other = (xe)o;
            // If either side has no options the keys are unequal here, which keeps equals in line
            // with the identity hash those keys use.
            if(this.noOptions || other.noOptions || !Objects.equal(this.api, other.api) || !Objects.equal(this.options, other.options)) {
               result = false;
            }
         }
      }

      return result;
   }

   @Override
   public int hashCode() {
      return this.hash;
   }
}
