/*
 * Shows a caller-supplied ad view inside a non-cancellable dialog whose only exit is a close
 * button. The caller passes the view, a close listener and a margin through setAdView before
 * showing it. onCreateView inflates the layout and spaces the close button by that margin, and
 * onStart sizes the window and attaches the ad view. Clicking close notifies the listener and then
 * dismisses.
 */
package ad.mediation;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AdDialogFragment extends DialogFragment {
    RelativeLayout rootLayout;
    View adView;
    FrameLayout adContainer;
    boolean ready;
    View closeButton;
    AdCloseListener closeListener;
    float marginDp;


    public interface AdCloseListener  {

        void onClose();
    }

//    dp转为px
    public static int dpToPx( float dpValue) {
        // Uses the system density, so no Context is needed, and adding 0.5 before truncating
        // rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        final float scale =  Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Back presses and outside taps no longer close the dialog, so every user close goes
        // through the button and its listener.
        setCancelable(false);

        ready = true;
        View v = inflater.inflate(R.layout.ad_dialog_fragment,container,false);
        closeButton = v.findViewById(R.id.closeButton);
        adContainer = v.findViewById(R.id.adContainer);
        rootLayout = v.findViewById(R.id.relativeLayout);
        // The cast requires the close button's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams.bottomMargin = dpToPx(marginDp);
        layoutParams.leftMargin = dpToPx(marginDp);
        layoutParams.rightMargin = dpToPx(marginDp);
        layoutParams.topMargin = dpToPx(marginDp);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onClose();
                dismiss();
            }
        });

        return v;
    }


    @Override
    public void onStart() {
        WindowManager wm= getActivity().getWindowManager();
        DisplayMetrics dm=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // The content gets 90% of the screen width, and the decor padding is added back on both
        // sides: 1080 px with 16 px padding gives 972 + 32 = 1004. The height wraps the content.
        int dialogWidth = (int) (screenWidth *0.9) + getDialog().getWindow().getDecorView().getPaddingLeft()*2;
        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // onStart runs again whenever the fragment restarts, and detaching first keeps addView
        // from failing on a view that already has this parent.
        adContainer.removeAllViews();
        if (adView != null) {
            adContainer.addView(adView);
        }
        // super.onStart shows the dialog, so the window size and content are set before it
        // appears.
        super.onStart();
        // Recreated by the system (rotation, process restore) without setAdView: no ad and no
        // listener, so it closes.
        if (adView == null) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

//    将ad view 设置到弹窗里
    public void setAdView(View view, AdCloseListener adCloseListener, float marginDp) {
        // These are kept only in fields, not in the fragment's arguments, so none of them survives
        // recreation, and this must be called before the dialog is shown.
        adView = view;
        closeListener = adCloseListener;
        this.marginDp = marginDp;
    }


}
