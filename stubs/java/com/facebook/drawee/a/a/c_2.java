// Stand-in for the image-loading library's controller builder, under the name a shrunk build gives it;
// written from AccountFragment's calls.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

/** Builds a controller for one image request; c() builds it, and the controller is the built object. */
public class c_2 {
    public b_2 request;

    public c_2 a(b_2 imageRequest) {
        request = imageRequest;
        return this;
    }

    /** A loading option; the stand-in has none, so it changes nothing. */
    public c_2 a(boolean option) {
        return this;
    }

    /** The view's previous controller, which the stand-in does not reuse. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}
