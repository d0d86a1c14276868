// Stand-in for the card-list library's card view; written from AccountFragment's calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/** Shows a list card: its header, then one row per item; a tap on a row tells that row's listener. */
public class CardViewNative extends LinearLayout {
    private b_2 shownCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return shownCard;
    }

    public void setCard(b_2 card) {
        shownCard = card;
        removeAllViews();
        a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(listCard.builtHeader.headerLayout, this, false);
        listCard.builtHeader.a(header);
        addView(header);
        for (a_2.c_2 row : listCard.builtRows) {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            rowView.setOnClickListener(tapped -> {
                if (row.rowListener != null) {
                    row.rowListener.a(row);
                }
            });
            addView(rowView);
        }
    }

    /** Shows a new card in place of the one shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
