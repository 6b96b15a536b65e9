/*
 * Background verification run when the saved status is unknown. It reads the key and channel, asks
 * AppConfig.verify for a status, may turn 1 into 3, saves the result, and then posts message 0. It
 * posts message 0 whatever the status, leaving ActivityHandler and the methods it calls to check
 * status > 0.
 */
package com.samsung.ui;

import java.util.Random;

import org.whats.thermalimagingcamera.R;

/**
 * 应用初始化线程，对应用状态进行验证
 */
class InitTask implements Runnable {

    final FlashActivity activity;

    InitTask(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String key = AppConfig.readKey(activity);
        String channel = AppConfig.readChannel(activity);
        // 验证app初始化
        AppConfig.status = AppConfig.verify(key,
                activity.getPackageName(),
                activity.getString(R.string.app_name),
                channel,
                AppConfig.getVersion());
        // 按20%概率将状态1改为3
        int testRate = new Random().nextInt(100);
        // nextInt(100) yields 0 to 99, so the 20 values 0 to 19 switch status 1 to 3; other
        // statuses are kept as returned.
        if (AppConfig.status == 1 && testRate < 20) AppConfig.status = 3;
        // 保存初始化结果
        AppConfig.saveState(activity);
        // 发送通知，在主线程中继续处理
        activity.handler.obtainMessage(0).sendToTarget();
    }
}
