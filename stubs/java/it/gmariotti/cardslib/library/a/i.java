// Stand-in for the card-list library's card header, under the name a shrunk build gives it; written
// from AccountFragment's calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card header: its layout, its title A, and a(View) to fill the inflated layout. */
public class i {
    public String A;
    public final int headerLayout;

    public i(Context context, int layout) {
        headerLayout = layout;
    }

    public void a(View view) {
    }
}
