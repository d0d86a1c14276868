// Stand-in for the card-list library's list card, under the names a shrunk build gives it; written from
// AccountFragment's calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * A card with a header and a list of rows: a() makes the header, b() sets the card up, c() makes the
 * rows, d() is the row layout and a(row, view) fills an inflated row.
 */
public abstract class a_2 extends b_2 {
    public i builtHeader;
    public List<c_2> builtRows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** A display option of the list card; the stand-in has none, so it changes nothing. */
    public void a(boolean option) {
    }

    @Override
    public void w() {
        builtHeader = a();
        b();
        builtRows = c();
    }

    /** A row. */
    public static class c_2 {
        public d_2 rowListener;
    }

    /** A row of a card, with a(listener) for its taps. */
    public static class a_3 extends c_2 {
        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            rowListener = listener;
        }
    }

    /** Told of a tap on a row. */
    public interface d_2 {
        void a(c_2 row);
    }
}
