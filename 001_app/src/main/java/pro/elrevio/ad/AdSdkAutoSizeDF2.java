/*
 * Shows one feed ad inside a centered dialog of fixed pixel width that the user cannot dismiss
 * with back or an outside touch. The constructor works out the width. load() asks AdSdkFeed for
 * one ad, keeps the first holder and renders it, and the render callback marks the ad loaded and
 * shows the dialog if show() came first. onViewCreated then sizes the window, wires the close
 * view, inserts the rendered ad view and reports the show. The flags isCalledPreload, isLoaded,
 * isNeedShowWhenLoad and isShowed let show() and load() be called in either order, and dismiss()
 * resets all of them except isShowed.
 */
package pro.elrevio.ad;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Timer;

import me.jessyan.autosize.internal.CancelAdapt;

import pro.elrevio.ad.bean.AdSdkConfigBean;
import pro.elrevio.ad.listener.OnAdSdkDialogListener;
import pro.elrevio.ad.listener.OnAdSdkFeedListener;
import pro.elrevio.ad.listener.OnLoadAdSdkExpressListener;
import pro.elrevio.ad.util.AdSdkHttpUtil;
import pro.elrevio.ad.util.AdSdkLogger;
import pro.elrevio.ad.util.AdSdkScreenUtil;
import pro.elrevio.ad.util.AdSdkUnitUtil;

/**
 * Implementing AutoSize's CancelAdapt marker tells that library not to apply its density
 * adaptation to this fragment.
 */
public final class AdSdkAutoSizeDF2 extends DialogFragment implements CancelAdapt {
    private final FragmentActivity context;
    private final int widthDp;
    private final OnAdSdkDialogListener onLis;
    private int time;
    private final Timer timer;
    private int widthPx;
    /**
     * Stays null until the feed's onLoaded hands over a list; only its first holder is kept.
     */
    private AdSdkFeed.AdSdkFeedHolder adHolder;
    private ViewGroup adContainer;
    private View v_jump;
    /**
     * Set when show() is called before the ad is rendered, so onRender knows to show the dialog.
     */
    private boolean isNeedShowWhenLoad;
    /**
     * True only between onRender and the next dismiss(); onViewCreated adds the ad view only while
     * it is true.
     */
    private boolean isLoaded;
    /**
     * Set at the start of load(), so a show() during a pending load waits for the render instead
     * of loading a second time.
     */
    private boolean isCalledPreload;
    /**
     * Set just before the fragment is shown and never cleared, which limits each instance to one
     * show.
     */
    private boolean isShowed;

    public AdSdkAutoSizeDF2(FragmentActivity context, int widthDp, OnAdSdkDialogListener onLis) {
        this.context = context;
        this.widthDp = widthDp;
        this.onLis = onLis;
        time = 5;
        timer = new Timer();
        try {
            widthPx = AdSdkUnitUtil.INSTANCE.dp2px(context, widthDp);
            int widthPxReal = AdSdkScreenUtil.INSTANCE.getScreenWidth(context);
            // Clamps to the screen. For example, 400dp at density 3 is 1200px, and on a
            // 1080px-wide screen it becomes 1080px.
            if (widthPx > widthPxReal) {
                widthPx = widthPxReal;
            }
            // No width given: use 90% of the screen, or 320dp if the screen width is unknown
            if (widthPx == 0) {
                if (widthPxReal != 0) {
                    // For example, a 1080px screen gives int(1080 * 0.9) = 972px.
                    widthPx = (int) (widthPxReal * 0.9f);
                } else {
                    widthPx = AdSdkUnitUtil.INSTANCE.dp2px(context, 320f);
                }
            }
        } catch (Throwable t) {
            AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.init:异常");
            t.printStackTrace();
            // If any conversion throws, a fixed 720px width is used instead.
            widthPx = 720;
        }
    }

    public AdSdkAutoSizeDF2(FragmentActivity context, OnAdSdkDialogListener onLis) {
        this(context, 0, onLis);
    }

    /**
     * Used by the fragment manager when it recreates the dialog, e.g. after a rotation. Such an
     * instance has no activity, ad or listener of its own: its width comes from the fallbacks
     * above, and getContext() answers with the activity it is attached to.
     */
    public AdSdkAutoSizeDF2() {
        this(null, 0, null);
    }

    public final FragmentActivity getContext() {
        // A recreated instance has a null context, so the activity it is attached to answers
        // instead.
        return context != null ? context : getActivity();
    }

    public final int getWidthDp() {
        return widthDp;
    }


    public final OnAdSdkDialogListener getOnLis() {
        return onLis;
    }

    public final Timer getTimer() {
        return timer;
    }

    public final boolean isLoaded() {
        return isLoaded;
    }


    public final void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Handles three cases. If already loaded, the fragment is shown at once. If a load is pending,
     * the show is recorded for onRender. If nothing has been loaded yet, the show is recorded and
     * a load is started.
     */
    public final void show() {
        try {

            if (isShowed) {
                if (onLis != null) {
                    onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.AdsdkDialog1.show:一个广告对象只能show一次"));
                }
                return;
            }

            if (isCalledPreload) {
                if (isLoaded) {
                    isShowed = true;
                    // Relies on the constructor's activity, so it needs a non-null context; the
                    // catch below turns a failure into dismiss() and onError.
                    this.show(context.getSupportFragmentManager(), "tag");
                } else {
                    isNeedShowWhenLoad = true;
                }
            } else {
                isNeedShowWhenLoad = true;
                load();
            }


        } catch (Throwable t) {
            dismiss();
            if (onLis != null) {
                onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.show:异常"));
            }
            t.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public final void load() {
        try {
            isCalledPreload = true;
            // Asks for one ad, with its width converted back from widthPx to dp so the ad matches
            // the clamped dialog width rather than the requested widthDp.
            AdSdkFeed adSdkFeed = new AdSdkFeed(context, 1, AdSdkUnitUtil.INSTANCE.px2dp(context, widthPx), new OnLoadAdSdkExpressListener() {
                @Override
                public void onLoaded(List<AdSdkFeed.AdSdkFeedHolder> holders) {
                    try {
                        if (holders != null) {
                            // An empty list makes get(0) throw, and the catch below then dismisses
                            // and reports the error.
                            adHolder = holders.get(0);
                            addAdView();
                        } else {

                            // A null list is reported with the same upload code pair as the other
                            // load-failure paths.
                            AdSdkHttpUtil.Companion.upload(5, 3);
                            dismiss();
                            if (onLis != null) {
                                onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.listener.OnLoadAdSdkExpressListener.onLoaded:加载失败"));
                            }
                        }
                    } catch (Throwable t) {
                        dismiss();
                        if (onLis != null) {
                            onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.load:异常"));
                        }
                        t.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {
                    AdSdkHttpUtil.Companion.upload(5, 3);
                    if (onLis != null) {
                        onLis.onError(AdSdkLogger.Companion.e(msg));
                    }


                    dismiss();
                }
            });
            adSdkFeed.stopStatistic();
            adSdkFeed.load();
        } catch (Throwable t) {
            dismiss();
            if (onLis != null) {
                onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.load:异常"));
            }
            t.printStackTrace();
        }
    }

    /**
     * Registers the feed listener before render() so the render and event callbacks reach this
     * dialog.
     */
    private void addAdView() {
        try {
            if (adHolder != null) {
                adHolder.setOnFeedListener(new OnAdSdkFeedListener() {
                    @Override
                    public void onRender() {
                        try {
                            // Must be set before show() is called: show() checks isLoaded, and
                            // while it is false it would only re-record the request and never
                            // display.
                            isLoaded = true;
                            if (isNeedShowWhenLoad) {
                                // This re-entry finds isCalledPreload and isLoaded both true, so
                                // the fragment is shown.
                                show();
                            }
                            if (onLis != null) {
                                // The caller's onLoaded fires whether or not a show was waiting.
                                onLis.onLoaded();
                            }
                        } catch (Throwable t) {
                            dismiss();
                            if (onLis != null) {
                                onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.addAdView:异常"));
                            }
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClose() {
                        // The caller hears of the close before dismiss() resets the state.
                        if (onLis != null) {
                            onLis.onAdClose();
                        }
                        dismiss();
                    }

                    @Override
                    public void onAdClick() {
                        // Clicks report upload code pair (5, 2). Loading and showing continue
                        // unchanged.
                        AdSdkHttpUtil.Companion.upload(5, 2);
                        if (onLis != null) {
                            onLis.onAdClick();
                        }

                    }

                    @Override
                    public void onError(String msg) {
                        // A render-stage error dismisses first and then reports the upload code
                        // pair used for failures.
                        dismiss();
                        AdSdkHttpUtil.Companion.upload(5, 3);
                        if (onLis != null) {
                            onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.listener.OnAdSdkFeedListener.onError" + msg));
                        }

                    }
                });
                adHolder.render();
            }


        } catch (Throwable t) {
            dismiss();
            if (onLis != null) {
                onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.addAdView:异常"));
            }
            t.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Disables back and outside-touch dismissal, so the dialog closes only through v_jump, the
        // ad's own close, or an error.
        setCancelable(false);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Must run before the dialog's content is set, which DialogFragment does after
            // onCreateView returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflated with no parent; the window's size is set afterwards in onViewCreated.
        return View.inflate(getContext(), R.layout.adsdk_autosize_dialog2, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {

            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER);
                    // Removing the background and the decor padding lets the ad fill exactly
                    // widthPx.
                    window.setBackgroundDrawable(null);
                    // fixed width, wrap_content height
                    window.setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.getDecorView().setPadding(0, 0, 0, 0);

                }
            }

            adContainer = view.findViewById(R.id.adContainer);
            v_jump = view.findViewById(R.id.v_jump);

            AdSdkConfigBean.Data config = AdSdk.Companion.getSConfig();
            if (config != null) {
                // Width and height both come from getDaxiaoTanchuangX, so the close target is
                // square.
                v_jump.getLayoutParams().width = AdSdkUnitUtil.INSTANCE.dp2px(getContext(), (float) config.getDaxiaoTanchuangX());
                v_jump.getLayoutParams().height = AdSdkUnitUtil.INSTANCE.dp2px(getContext(), (float) config.getDaxiaoTanchuangX());
            }


            v_jump.setOnClickListener(v -> {
                // Dismisses before notifying, so the listener sees the state already reset.
                dismiss();

                if (onLis != null) {
                    onLis.onAdClose();
                }
            });


            // A recreated instance, or one shown before its render, has no loaded holder, so its
            // dialog stays empty and no show is reported.
            if (isLoaded) {
                if (adHolder != null) {
                    adContainer.addView(adHolder.getView());
                } else {
                    return;
                }
            } else {
                return;
            }

            try {
                // The show is reported with upload code pair (5, 1) only after the ad view is in
                // the container.
                AdSdkHttpUtil.Companion.upload(5, 1);
                if (onLis != null) {
                    onLis.onAdShow();
                }
            } catch (Throwable t) {
                dismiss();
                if (onLis != null) {
                    onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.addAdView:异常"));
                }
                t.printStackTrace();
            }


        } catch (Throwable t) {
            // Errors in view setup are reported but, unlike the other paths, do not dismiss the
            // dialog.
            if (onLis != null) {
                onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.MyDialogFragment.onCreate:异常"));
            }
            t.printStackTrace();
        }
    }

    /**
     * Resets the load state so load() can run again, but isShowed stays set, so a later show() on
     * this instance reports an error.
     */
    @Override
    public void dismiss() {
        // Before the dialog has been shown the fragment has no manager, and DialogFragment's
        // dismiss() would throw, so only the state below is reset.
        if (getFragmentManager() != null) {
            super.dismiss();
        }


        timer.cancel();
        isNeedShowWhenLoad = false;
        isLoaded = false;
        isCalledPreload = false;
        time = 5;
    }
}
