// Stand-in for the card-list library's card, under the name a shrunk build gives it; written from
// AccountFragment's calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** A card: the context it was made with; w() builds what it shows. */
public abstract class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }

    public abstract void w();
}
