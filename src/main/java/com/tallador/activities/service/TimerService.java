/*
 * Runs one 60-second countdown per service instance and broadcasts the whole seconds left on the
 * countdown_br action. It sends 0 at the end and mirrors completion in
 * UnitelApplication.timerHasFinished.
 */
package com.tallador.activities.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.tallador.activities.UnitelApplication;

public class TimerService extends Service {
    public Intent broadcastIntent = new Intent("com.tallador.activities.countdown_br");
    public static CountDownTimer countDownTimer;


    @Override
    public void onCreate() {
        super.onCreate();
        // 60000 ms in total with ticks every 1000 ms; it is held statically, so onDestroy cancels
        // whatever timer the field holds.
        TimerService.countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59400 ms left broadcasts 59; the reused
                // intent's extra is overwritten on each tick.
                broadcastIntent.putExtra("countdown", millisUntilFinished / 1000);
                sendBroadcast(broadcastIntent);
                UnitelApplication.timerHasFinished = false;
            }


            public void onFinish() {
                // 0L keeps the extra a long, the same type onTick sends.
                broadcastIntent.putExtra("countdown", 0L);
                sendBroadcast(broadcastIntent);
                UnitelApplication.timerHasFinished = true;

            }

        };

        TimerService.countDownTimer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        TimerService.countDownTimer.cancel();
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
