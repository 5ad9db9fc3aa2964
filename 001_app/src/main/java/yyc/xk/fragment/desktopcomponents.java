/*
 * Shows a screen of six desktop widget cards, each wired to open an information dialog about that
 * widget. Every card's click listener passes a fixed icon resource, title and short description to
 * showInfoDialog, which builds and shows a fresh components_info_dialog. The two calendar cards
 * pass the same title and text and differ only in their icon.
 */
package yyc.xk.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ad.mediation.R;
import yyc.xk.ui.components_info_dialog;

public class desktopcomponents extends Fragment
{
    LinearLayout weatherCard;
    View rootView;
    LinearLayout smallNoteCard;
    LinearLayout countdownCard;
    LinearLayout calendarCard;
    LinearLayout calendarLargeCard;
    LinearLayout noteLargeCard;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All six cards are looked up in the inflated desktopcomponents layout, so each id must exist
     * there or the matching setOnClickListener call below throws a NullPointerException.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.desktopcomponents, container, false);
        this.weatherCard = (LinearLayout)this.rootView.findViewById(R.id.weatherCard);
        this.smallNoteCard = (LinearLayout)this.rootView.findViewById(R.id.smallNoteCard);
        this.countdownCard = (LinearLayout)this.rootView.findViewById(R.id.countdownCard);
        this.calendarCard = (LinearLayout)this.rootView.findViewById(R.id.calendarCard);
        this.noteLargeCard = (LinearLayout)this.rootView.findViewById(R.id.noteLargeCard);
        this.calendarLargeCard = (LinearLayout)this.rootView.findViewById(R.id.calendarLargeCard);
        weatherCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInfoDialog(R.drawable.weather, "天气", "随时查看天气变化");
            }
        });
        smallNoteCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInfoDialog(R.drawable.bqsmallnote, "小号便签", "桌面随时记录");
            }
        });
        countdownCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInfoDialog(R.drawable.countdown, "倒时日", "法定节假日倒时");
            }
        });
        noteLargeCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInfoDialog(R.drawable.bqlargenote, "大号便签", "桌面随时记录");
            }
        });
        calendarCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInfoDialog(R.drawable.date, "日历", "显示农历、时间");
            }
        });
        // This card uses the same title and description as the small calendar card above, with
        // R.drawable.w1 as its icon.
        calendarLargeCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInfoDialog(R.drawable.w1, "日历", "显示农历、时间");
            }
        });
        return this.rootView;
    }

    /**
     * A new dialog is created on each tap with the DialogTransparent style and is shown through
     * the activity's support fragment manager under the tag "ab". getActivity() must be non-null
     * when this runs, so a click after the fragment has been detached would throw.
     */
    public void showInfoDialog(int titleIcon, String title, String message) {
        components_info_dialog componentsInfoDialog = new components_info_dialog();
        componentsInfoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTransparent);
        componentsInfoDialog.setContent(title, message, titleIcon);
        componentsInfoDialog.show(getActivity().getSupportFragmentManager(), "ab");
    }
}
