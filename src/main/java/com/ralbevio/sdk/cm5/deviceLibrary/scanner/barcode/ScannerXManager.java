/*
 * Performs a one-shot barcode read by polling a ScannerX device every 100 ms on a scheduled
 * executor. startScan opens the device and schedules a ScannerTask, and each poll reads into the
 * shared mBuffer. The first non-empty read goes to the listener as UTF-8 text with code 0, then
 * beeps, closes the device and cancels polling. If 30 polls return no data, the task reports -3
 * instead.
 */
package com.ralbevio.sdk.cm5.deviceLibrary.scanner.barcode;

import android.content.Context;

import com.ralbevio.sdk.cm5.deviceLibrary.Beeper.Beeper;
import com.ralbevio.sdk.cm5.deviceLibrary.scanner.IScanner;
import com.ralbevio.sdk.cm5.deviceLibrary.scanner.OnScannerListener;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScannerXManager implements IScanner {
    private static final int MAX_ATTEMPTS = 30;
    private static final int TIMEOUT_BEEP = 200;

    private ScannerX mScanner;

    private ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(0);

    private ScheduledFuture<?> mScheduled;
    private Beeper mBeeper;
    private byte[] mBuffer = new byte[128];

    public ScannerXManager(Context context) {
        mScanner = new ScannerX(context);
        mBeeper = new Beeper(context);
    }

    private void startScannerImpl(OnScannerListener listener) {

        // Only one poll schedule runs at a time; cancel(false) lets a poll already in progress
        // finish.
        if(null != mScheduled){
            mScheduled.cancel(false);
        }

        // Poll the scanner every 100 ms
        ScannerTask task = new ScannerTask(listener);
        // The first run can start before handle is assigned, in which case run() returns early and
        // polling begins on the next tick. handle is volatile so the pool thread sees the
        // assignment.
        task.handle = mExecutor.scheduleAtFixedRate(task, 0, 100, TimeUnit.MILLISECONDS);
        mScheduled = task.handle;

    }


    @Override
    public void destroy() {
        // Neither cancels mScheduled nor closes the device, so stop() belongs before this call.
        mScanner = null;
    }

    @Override
    public void startScan(OnScannerListener listener) {

        if (null == listener) {
            throw new IllegalArgumentException("OnScannerListener cannot be null");
        }

        int result = mScanner.open();
        if (result == 0) {
            startScannerImpl(listener);
        } else {
            // A non-zero open() result goes straight to the listener with null data, and no poll
            // is scheduled.
            listener.onScannerResult(result, null);
        }

    }




    @Override
    public void stop() {
        if(null != mScheduled){
            mScheduled.cancel(false);
        }
        mScanner.close();
    }

    public class ScannerTask implements Runnable {

        private OnScannerListener listener;
        /**
         * The pre-increment makes the 30th empty poll raise this to 31 and give up, about 2.9 s
         * after the first poll at delay 0.
         */
        private int attempt = 1;
        private volatile ScheduledFuture<?> handle;

        public ScannerTask(OnScannerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (null == handle) {
                return;
            }
            int length = mScanner.read(mBuffer);
            if (length > 0) {
                byte[] barcode = new byte[length];
                try {
                    System.arraycopy(mBuffer, 0, barcode, 0, length);
                    listener.onScannerResult(0,
                            new String(barcode, StandardCharsets.UTF_8));

                    mBeeper.beep(TIMEOUT_BEEP);
                }catch (Exception e){
                    e.printStackTrace();
                    listener.onScannerResult(-1, null);
                }

                mScanner.close();
                handle.cancel(false);
                return;
            }

            // Give up after MAX_ATTEMPTS polls
            if(++attempt > MAX_ATTEMPTS){
                handle.cancel(true);
                mScanner.close();
                listener.onScannerResult(-3, null);
            }
        }
    }
}
