// Stand-in for the image-loading library's request builder, under the name a shrunk build gives it;
// written from AccountFragment's calls.
package com.facebook.imagepipeline.l;

import android.net.Uri;

/** An image request for a Uri or a resource id: a(Uri) or a(int) starts one, a() builds it. */
public class b_2 {
    public Uri uri;
    public int resourceId;

    public static b_2 a(Uri uri) {
        b_2 request = new b_2();
        request.uri = uri;
        return request;
    }

    public static b_2 a(int resourceId) {
        b_2 request = new b_2();
        request.resourceId = resourceId;
        return request;
    }

    public b_2 a() {
        return this;
    }
}
