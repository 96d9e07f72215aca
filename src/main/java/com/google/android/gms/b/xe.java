package com.google.android.gms.b;

import com.google.android.gms.common.api.Api;

/**
 * Identity key built from an Api, with or without options. Field a records that no options were
 * given.
 */
public final class xe<O extends Api.ApiOptions> {
   private final Api<O> c;
   private final int b;
   private final boolean a;
   private final O d;

   /**
    * The identity hash matches equals, where a key without options equals only itself.
    */
   private xe(Api<O> api) {
      this.a = true;
      this.c = api;
      this.d = null;
      this.b = System.identityHashCode(this);
   }

   private xe(Api<O> api, O options) {
      this.a = false;
      this.c = api;
      this.d = options;
      this.b = com.google.android.gms.common.internal.Objects.hashCode(new Object[]{this.c, this.d});
   }

   public static <O extends Api.ApiOptions> xe<O> a(Api<O> api) {
      return new xe<>(api);
   }

   public static <O extends Api.ApiOptions> xe<O> a(Api<O> api, O options) {
      return new xe<>(api, options);
   }

   public String a() {
      return this.c.zad();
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
            // Both keys must carry options, and then both the Api and the options must match.
            if(this.a || other.a || !com.google.android.gms.common.internal.Objects.equal(this.c, other.c) || !com.google.android.gms.common.internal.Objects.equal(this.d, other.d)) {
               result = false;
            }
         }
      }

      return result;
   }

   @Override
   public int hashCode() {
      return this.b;
   }
}
