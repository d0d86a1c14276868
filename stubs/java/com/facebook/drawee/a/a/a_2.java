// Stand-in for the image-loading library's entry point, under the names a shrunk build gives it;
// written from AccountFragment's calls.
package com.facebook.drawee.a.a;

public final class a_2 {
    public static final class a {
        /** A new controller builder. */
        public static c_2 b() {
            return new c_2();
        }
    }
}
