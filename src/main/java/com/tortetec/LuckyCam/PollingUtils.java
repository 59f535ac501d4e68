/*
 * Schedules and cancels a repeating service start through AlarmManager. startPollingService fires
 * the service at once on the elapsed-realtime clock and then every given number of seconds.
 * stopPollingService builds an intent with the same class and action, so it matches the same
 * pending intent and cancel removes that alarm.
 */
package com.tortetec.LuckyCam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时器设置和取消
 */
public class PollingUtils {
 
    // 开启轮询服务
    public static void startPollingService(Context context, int seconds,
            Class<?> cls, String action) {
        // 获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
 
        // 包装需要执行Service的Intent
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // With request code 0 and FLAG_UPDATE_CURRENT, calling again with the same class and
        // action updates the existing pending intent. seconds * 1000 gives the interval in
        // milliseconds, e.g. 30 gives 30000.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
 
        // 触发服务的起始时间
        long triggerAtTime = SystemClock.elapsedRealtime();
 
        // 使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                triggerAtTime, seconds * 1000, pendingIntent);
    }
 
    // 停止轮询服务
    public static void stopPollingService(Context context, Class<?> cls,
            String action) {
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
 
        // 与上面的intent匹配（filterEquals），才能找到处于启动状态的service.
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
 
        // Stops later repeats of the matching alarm.
        manager.cancel(pendingIntent);
    }
}
