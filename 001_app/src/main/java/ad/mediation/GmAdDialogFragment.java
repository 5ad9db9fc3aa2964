/*
 * Hosts one ad view in a non-cancellable window that is 90% of the screen width, with a close
 * button that calls the listener and then dismisses. The ad view is supplied directly through
 * setAdView, or through setFeedAd, which takes it from a TTFeedAd's getAdView. One of these two
 * setters must be called before the dialog starts. resetMargins can later pull the close button
 * back to zero margins.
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

import com.bytedance.sdk.openadsdk.TTFeedAd;

public class GmAdDialogFragment extends DialogFragment {
    RelativeLayout rootLayout;
    View adView;
    FrameLayout adContainer;

    View closeButton;
    GmCloseListener closeListener;
    float marginDp;


    public interface GmCloseListener  {

        void onClose();
    }

//    dp转为px
    public static int dpToPx( float dpValue) {
        // Rounds to nearest using the system density: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale =  Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Back presses and outside taps can no longer cancel the dialog, so the user can close it
        // only through the button and its listener.
        setCancelable(false);

        View v = inflater.inflate(R.layout.gm_ad_dialog_fragment,container,false);
        closeButton = v.findViewById(R.id.closeButton);
        adContainer = v.findViewById(R.id.adContainer);
        rootLayout = v.findViewById(R.id.relativeLayout);
        // Requires the close button's parent to be a RelativeLayout. The margins come from
        // marginDp, which is 0 if no setter has run.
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

        // 90% of the screen width plus the decor padding on both sides; the height wraps the content.
        int dialogWidth = (int) (screenWidth *0.9) + getDialog().getWindow().getDecorView().getPaddingLeft()*2;
        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing first lets a restart add the same view again without it still having this
        // container as its parent.
        adContainer.removeAllViews();
        if (adView != null) {
            adContainer.addView(adView);
        }
        super.onStart();
        // Recreated by the system (after a rotation) without a setter: no ad and no listener, so it closes.
        if (adView == null) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing before onCreateView has set closeButton. If the view is inflated again,
     * onCreateView reapplies marginDp and overrides these zero margins.
     */
    public void resetMargins() {
        if (closeButton != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;

            closeButton.setLayoutParams(layoutParams);
        }

    }

//    将ad view 设置到弹窗里
    public void setFeedAd(TTFeedAd ad, GmCloseListener adCloseListener, float marginDp) {
        // Only the feed ad's view is kept, not the ad object itself.
        adView = ad.getAdView();
        closeListener = adCloseListener;
        this.marginDp = marginDp;
    }
    public void setAdView(View view, GmCloseListener adCloseListener, float marginDp) {
        adView = view;
        closeListener = adCloseListener;
        this.marginDp = marginDp;

    }




}
