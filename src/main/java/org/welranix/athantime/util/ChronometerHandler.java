package org.welranix.athantime.util;

/**
 * The Class ChronometerHandler.
 */
public class ChronometerHandler implements Runnable {

    /**
     * The en yakin vakte kalan sure.
     */
    public int EnYakinVakteKalanSure;

    /**
     * Instantiates a new chronometer handler.
     *
     * @param baseMilleseconds      the base millis
     * @param enYakinVakteKalanSure the seconds remaining until the nearest time
     */
    public ChronometerHandler(long baseMilleseconds, int enYakinVakteKalanSure) {
        this.EnYakinVakteKalanSure = enYakinVakteKalanSure;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        --EnYakinVakteKalanSure;
        if (AthanTimeManager.getInstance().mainActivity != null) {
            AthanTimeManager.getInstance().mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AthanTimeManager.getInstance().mainActivity.txtViewKalanSure.setText(Utils
                            .convertTimeSecondsToTimeSpanString(EnYakinVakteKalanSure));
                }
            });
            if (EnYakinVakteKalanSure >= 1) {
                AthanTimeManager.getInstance().chronometerPostDelayedThread(this);
            } else {
                AthanTimeManager.getInstance().KalanSureyiAyarla( AthanTimeManager.getInstance().mainActivity);
            }
        }
    }
}
