/*
 * Picks one of two ad dialogs through AdSdkDialogUtil and forwards one caller listener to
 * whichever is picked. The constructor builds the util from the global config. Its onGdt callback
 * creates an AdSdkAutoSizeDF2 and its onCsj callback creates an AdSdkDI3. Each gets a listener
 * that reports load success or failure back to the util under the platform name and passes show,
 * close and click events to the caller. Because the choice arrives by callback, load() and show()
 * may run first; they record isThisCalledLoad and isNeedShowWhenLoad, and the platform callbacks
 * replay them on the new dialog. If the config is null, the constructor creates neither the util
 * nor a dialog.
 */
package pro.elrevio.ad;

import androidx.fragment.app.FragmentActivity;

import pro.elrevio.ad.bean.AdSdkConfigBean;
import pro.elrevio.ad.listener.OnAdSdkDialogListener;
import pro.elrevio.ad.util.AdSdkDialogUtil;
import pro.elrevio.ad.util.AdSdkLogger;

public final class AdSdkAutoSizeDialog {
    private final FragmentActivity context;
    private final int widthDp;
    private final OnAdSdkDialogListener onLis;

    /**
     * Created only in onCsj, and stays null if that platform is never picked.
     */
    private AdSdkDI3 dialog3;

    /**
     * Created only in onGdt, and stays null if that platform is never picked.
     */
    private AdSdkAutoSizeDF2 dialog2;
    public AdSdkDialogUtil adSdkDialogUtil;
    /**
     * Records which platform name the util last picked.
     */
    String showPlatform = "";

    /**
     * Records that load() ran before the platform was picked, so the platform callback can replay
     * it.
     */
    boolean isThisCalledLoad;
    /**
     * Keeps the platform callback from loading dialog2 again after load() or show() has already
     * started it.
     */
    boolean dialog2CalledLoaded;
    boolean dialog3CalledLoaded;
    boolean isShowed;
    /**
     * Set by show() when no dialog exists yet; the platform callback then shows the new dialog at
     * once.
     */
    boolean isNeedShowWhenLoad;

    /**
     * The listeners read these fields when each callback fires, so a setter call after
     * construction changes the key sent to the util.
     */
    private String platform_dialog2 = "platform_dialog2";
    private String platform_dialog3 = "platform_dialog3";

    public AdSdkAutoSizeDialog(FragmentActivity context, int widthDp, OnAdSdkDialogListener onLis) {
        this.context = context;
        this.widthDp = widthDp;
        this.onLis = onLis;
        try {
            AdSdkConfigBean.Data config = AdSdk.Companion.getSConfig();
            if (config != null) {

                // When isChapingYuansheng() is 1, the codes go in the order "g" then "c";
                // otherwise they go "c" then "g". The two getChapingYuansheng values and 0 are
                // passed through as given.
                adSdkDialogUtil = new AdSdkDialogUtil("AdType_chapingyuansheng", config.isChapingYuansheng() == 1 ? "g" : "c", config.isChapingYuansheng() == 1 ? "c" : "g", "", config.getChapingYuansheng2(), config.getChapingYuansheng3(), 0, new AdSdkDialogUtil.OnShowWhichPlatformLis() {
                    @Override
                    public void onGdt() {
                        showPlatform = platform_dialog2;


                        dialog2 = new AdSdkAutoSizeDF2(context, widthDp, new OnAdSdkDialogListener() {
                            @Override
                            public void onLoaded() {
                                adSdkDialogUtil.loadedCallback(platform_dialog2);

                            }

                            @Override
                            public void onAdShow() {
                                if (onLis != null) {
                                    onLis.onAdShow();
                                }

                            }

                            @Override
                            public void onAdClose() {
                                if (onLis != null) {
                                    onLis.onAdClose();
                                }
                            }

                            @Override
                            public void onAdClick() {
                                if (onLis != null) {
                                    onLis.onAdClick();
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                adSdkDialogUtil.failedCallback(platform_dialog2, msg);

                            }
                        });
                        // DF2.show() starts its own load when none is pending, so marking
                        // dialog2CalledLoaded here stops the block below from loading a second
                        // time.
                        if (isNeedShowWhenLoad) {
                            AdSdkAutoSizeDF2 dialog2 = AdSdkAutoSizeDialog.this.dialog2;
                            if (dialog2 != null) {
                                dialog2CalledLoaded = true;
                                dialog2.show();
                            }

                        }

                        // Replays a load() that arrived before this platform was picked.
                        if (isThisCalledLoad && !dialog2CalledLoaded) {
                            AdSdkAutoSizeDF2 dialog2 = AdSdkAutoSizeDialog.this.dialog2;
                            if (dialog2 != null) {
                                dialog2CalledLoaded = true;
                                dialog2.load();
                            }

                        }


                    }

                    @Override
                    public void onCsj() {
                        showPlatform = platform_dialog3;

                        dialog3 = new AdSdkDI3(context, new OnAdSdkDialogListener() {
                            @Override
                            public void onLoaded() {
                                adSdkDialogUtil.loadedCallback(platform_dialog3);
                            }

                            @Override
                            public void onAdShow() {
                                if (onLis != null) {
                                    onLis.onAdShow();
                                }

                            }

                            @Override
                            public void onAdClose() {
                                if (onLis != null) {
                                    onLis.onAdClose();
                                }
                            }

                            @Override
                            public void onAdClick() {
                                if (onLis != null) {
                                    onLis.onAdClick();
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                adSdkDialogUtil.failedCallback(platform_dialog3, msg);
                            }
                        });
                        // Setting dialog3CalledLoaded here keeps the block below from also calling
                        // load() on the dialog just shown.
                        if (isNeedShowWhenLoad) {
                            AdSdkDI3 dialog3 = AdSdkAutoSizeDialog.this.dialog3;
                            if (dialog3 != null) {
                                dialog3CalledLoaded = true;
                                dialog3.show();
                            }

                        }

                        // Replays an earlier load() on the newly created AdSdkDI3.
                        if (isThisCalledLoad && !dialog3CalledLoaded) {
                            AdSdkDI3 dialog3 = AdSdkAutoSizeDialog.this.dialog3;
                            if (dialog3 != null) {
                                dialog3CalledLoaded = true;
                                dialog3.load();
                            }

                        }


                    }

                    @Override
                    public void onKs() {

                    }

                    @Override
                    public void onFailed(String s) {
                        // A failed platform choice reaches the caller as onError with this prefix,
                        // and no dialog is created.
                        if (onLis != null) {
                            onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.AdSdkDialog.init:" + s));
                        }
                    }
                });

                // Starts the choice only after the callbacks above are in place.
                adSdkDialogUtil.start();
            }
        } catch (Exception e) {
            if (onLis != null) {
                onLis.onError(AdSdkLogger.Companion.e("pro.elrevio.ad.AdSdkDialog.init:异常"));
            }
            e.printStackTrace();
        }

    }

    public AdSdkAutoSizeDialog(FragmentActivity context, OnAdSdkDialogListener onLis) {
        this(context, 0, onLis);
    }

    public final FragmentActivity getContext() {
        return context;
    }


    public final OnAdSdkDialogListener getOnLis() {
        return onLis;
    }

    public final AdSdkDialogUtil getAdSdkDialogUtil() {
        return adSdkDialogUtil;
    }

    public final void setAdSdkDialogUtil(AdSdkDialogUtil adSdkDialogUtil) {
        this.adSdkDialogUtil = adSdkDialogUtil;
    }

    public final int getWidthDp() {
        return widthDp;
    }

    public final void load() {
        // Recorded first, so a dialog created later is loaded in its platform callback.
        isThisCalledLoad = true;
        AdSdkAutoSizeDF2 dialog2 = this.dialog2;
        if (dialog2 != null) {
            dialog2CalledLoaded = true;
            dialog2.load();
        }

        AdSdkDI3 dialog3 = this.dialog3;
        if (dialog3 != null) {

            dialog3.load();
            dialog3CalledLoaded = true;
        }


    }

    /**
     * isShowed is set even when neither dialog exists yet, so any second call reports an error.
     * Before the platform is picked, the show is recorded and replayed in the callback.
     */
    public final void show() {
        if (isShowed) {
            if (onLis != null) {
                onLis.onError("一个广告对象只能展示一次");
            }
            return;
        } else {
            // Set before any dialog is checked, so the show is counted even when it must wait for
            // the platform callback.
            isShowed = true;
        }
        if (this.dialog2 == null && this.dialog3 == null) {
            // The show waits for the platform callback, which shows the new dialog as soon as it
            // exists.
            isNeedShowWhenLoad = true;
        }
        AdSdkAutoSizeDF2 dialog2 = this.dialog2;
        if (dialog2 != null) {
            dialog2CalledLoaded = true;
            dialog2.show();
        }
        AdSdkDI3 dialog3 = this.dialog3;
        if (dialog3 != null) {
            dialog3CalledLoaded = true;
            dialog3.show();
        }
    }

    /**
     * Closes only the AdSdkAutoSizeDF2 dialog, whose own dismiss() also resets its load flags.
     */
    public final void dismiss() {
        AdSdkAutoSizeDF2 dialog2 = this.dialog2;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
    }

    public final String getPlatform_dialog2() {
        return platform_dialog2;
    }

    public final String getPlatform_dialog3() {
        return platform_dialog3;
    }

    public final void setPlatform_dialog2(String platform) {
        this.platform_dialog2 = platform;
    }

    public final void setPlatform_dialog3(String platform) {
        this.platform_dialog3 = platform;
    }

    /**
     * Takes effect only once onCsj has created dialog3; a call before then changes nothing.
     */
    public final void setHasVoice(boolean hasVoice) {
        AdSdkDI3 dialog3 = this.dialog3;
        if (dialog3 != null) {
            dialog3.setHasVoice(hasVoice);
        }
    }

    public final AdSdkDI3 getDialog3() {
        return dialog3;
    }

    public final void setDialog3(AdSdkDI3 adSdkDI3) {
        this.dialog3 = adSdkDI3;
    }

    public final AdSdkAutoSizeDF2 getDialog2() {
        return dialog2;
    }

    public final void setDialog2(AdSdkAutoSizeDF2 adSdkAutoSizeDF2) {
        this.dialog2 = adSdkAutoSizeDF2;
    }
}
