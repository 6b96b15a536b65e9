/*
 * Startup screen on top of CameraActivity that lays a camera control panel and, when
 * AppConfig.status is positive, an ad bar with close and more buttons over the camera view.
 * onCreate loads the saved status; an unknown status of -1 is verified by InitTask on its own
 * thread, which later posts message 0 to handler, while a known positive status posts it at once.
 * ActivityHandler then calls setupAds a single time, guarded by adShown. Each onResume starts a
 * ResumeCheckTask, which does nothing until adShown is set.
 */
package com.samsung.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.talrira.camera.CameraActivity;
import com.talrira.camera.DialogControls;
import org.whats.thermalimagingcamera.R;

/**
 * 热成像摄像头启动界面
 */
public class FlashActivity extends CameraActivity {

    RelativeLayout adContainer;

    cn.boomp.android.ads.p adBanner;

    ImageButton closeButton, moreButton;

    Handler handler = new ActivityHandler(this);

    /**
     * Declared volatile because ResumeCheckTask reads it on its own thread while the handler sets
     * it.
     */
    volatile boolean adShown = false;

    /**
     * Scales a size given for a 320-pixel-wide screen to the current display width; on a
     * 720-pixel-wide display the scale is 720 / 320 = 2.25, so 20 becomes 45.
     */
    int scaleForScreen(int value) {

        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        float scale = display.widthPixels / 320.0f;
        return (int) (value * scale);
    }

    /**
     * 增加摄像机控制面板视图
     */
    void addCameraView() {

        // 显示摄像机拍照面板
        controls = new DialogControls(this);
        // The controls field is read by onBackPressed, so it has to be assigned here before any
        // back press is handled.
        addContentView(controls, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * 配置广告模块
     */
    void setupAds() {

        // With status 0 or below no ad views are made, so adContainer, adBanner, closeButton and
        // moreButton stay null.
        if (AppConfig.status > 0) {

            // 把广告条叠加在页面上
            adContainer = new RelativeLayout(this);
            adBanner = new cn.boomp.android.ads.p(this,
                    AppConfig.publisherId, AppConfig.slotId);
            LayoutParams adParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adBanner.setLayoutParams(adParams);
            adBanner.setAdSize("FLEXIBLE_BANNER");
            adContainer.addView(adBanner);

            // Each addContentView stacks a view over the earlier content, so the bar, the close
            // button and the more layer are drawn in that order above the camera panel.
            addContentView(adContainer, new ViewGroup.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            closeButton = new ImageButton(this);
            closeButton.setBackgroundResource(R.drawable.closebtn);
            int btnSize = scaleForScreen(20);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(btnSize, btnSize);
            // Starts hidden until BannerAdListener.d makes it visible.
            closeButton.setVisibility(View.GONE);
            addContentView(closeButton, lp);

            // 监听广告条展示事件,显示关闭按钮
            adBanner.setAdEventListener(new BannerAdListener(this));
            // 关闭按钮的事件处理
            closeButton.setOnClickListener(new CloseBannerClickListener(this));

            RelativeLayout moreLayout = new RelativeLayout(this);
            moreButton = new ImageButton(this);
            moreButton.setBackgroundResource(R.drawable.morebtn);
            LayoutParams mbp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mbp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mbp.addRule(RelativeLayout.CENTER_VERTICAL);
            // At 720 pixels width this margin is 40 × 2.25 = 90 pixels.
            mbp.rightMargin = scaleForScreen(40);
            moreButton.setLayoutParams(mbp);
            moreLayout.addView(moreButton);
            // This full-screen layer only serves to place the more button against the right edge,
            // centred vertically.
            addContentView(moreLayout, new ViewGroup.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            moreButton.setOnClickListener(new MoreButtonClickListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        // 只有主界面才询问是否退出，其他状态交给父类返回实时画面
        if (controls.getState() != 0) {
            super.onBackPressed();
            return;
        }
        // The positive button carries CancelExitListener and the negative one ConfirmExitListener,
        // matching their labels.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("确定要退出吗？")
                .setPositiveButton("取消", new CancelExitListener(this))
                .setNegativeButton("确定", new ConfirmExitListener(this))
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 初始化并读取状态
        AppConfig.init(this);
        AppConfig.loadState(this);

        // 如果状态未知，则在后台线程中进行验证
        if (AppConfig.status == -1) {
            // Runs alongside the rest of onCreate; its result reaches the UI later through message
            // 0 on handler.
            Thread verificationThrad = new Thread(new InitTask(this));
            verificationThrad.start();
        }

        super.onCreate(savedInstanceState);

        addCameraView();

        // While status is still -1 nothing is posted here; InitTask posts message 0 when
        // verification ends.
        if (AppConfig.status > 0) {
            // Posted rather than called directly, so the ad setup runs after onCreate has
            // returned.
            handler.obtainMessage(0).sendToTarget();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 后台线程检查试用状态
        Thread checker = new Thread(new ResumeCheckTask(this));
        // A new thread is started on every resume.
        checker.start();
    }
}
