/*
 * Static helpers for the main screen and unlocking. launchMainScreen and checkExpiredTrial call
 * OfferManager according to AppConfig.status, startTrial and openMarketPage set status 2 and save
 * it, and the two dialog methods show prompts whose buttons lead to listener classes. clickCount
 * is a static field shared by every call in the process.
 */
package com.samsung.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.offers.OfferManager;

public class UnlockPrompts {

    /**
     * 打开市场页面的次数(仅在当前运行期内计数)
     */
    static int clickCount = 0;

    /**
     * 进入主界面
     *
     * @param context
     */
    public static void launchMainScreen(Context context) {
        AppConfig.init(context);
        // A status of 0 or below skips OfferManager entirely.
        if (AppConfig.status > 0) {
            // The cast requires an Activity and throws ClassCastException for any other Context;
            // ActivityHandler passes FlashActivity.
            OfferManager.start((Activity) context, AppConfig.getLaunchTarget());
            // 注册活动和服务的类名
            OfferManager.setActivityName("com.samsung.ui.SimpleActivity");
            OfferManager.setServiceName("com.samsung.ui.SimpleService");
        }
    }

    static void startTrial(Context context, long period) {
        // 开启期限的试用
        AppConfig.trialDays = (int) period;
        // The cast keeps only the low 32 bits of the long. A result of 0 or below leaves status
        // unchanged, but trialDays has already been overwritten.
        if (AppConfig.trialDays > 0) {
            AppConfig.status = 2;
            AppConfig.saveState(context);
            OfferManager.startTrial(context, AppConfig.trialDays, new TrialListener());
        }
    }

    /**
     * 提示安装应用以解锁全部功能
     *
     * @param context
     */
    public static AlertDialog showUnlockDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("下应用，解锁高级功能")
                .setMessage("任选1个应用或游戏安装并试用，即可使用全部功能，再无任何限制。感谢支持！\n(应用全部正版免费，通过360安全卫士认证,请放心使用)")
                .setPositiveButton("立刻解锁", new InstallUnlockListener(context))
                .setNegativeButton("先玩玩看", new InstallLaterListener()).create();
        // Shown before it is returned, so callers get a dialog that is already visible.
        dialog.show();
        return dialog;
    }

    public static AlertDialog showRatingDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("发好评，解锁高级功能")
                .setMessage("亲，请在您下载本软件的市场为本软件发一个5分好评即可使用全部功能，再无任何限制。感谢支持！")
                .setPositiveButton("立刻解锁", new RatingUnlockListener(context))
                .setNegativeButton("先玩玩看", new RatingLaterListener()).create();
        dialog.show();
        return dialog;
    }

    static void openMarketPage(Context context) {
        clickCount++;
        // The count starts again at 0 in each new process, so three opens in one run are needed;
        // every open after that saves status 2 again.
        if (clickCount >= 3) {
            // 打开三次后更新并保存状态
            AppConfig.status = 2;
            AppConfig.saveState(context);
        }
        // Built from the running package name, so the store page opened is this app's own.
        String url = "market://details?id=" + context.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(url));
        context.startActivity(marketIntent);
    }

    static final String[] feedbackOptions = {
            "非常好，我很喜欢", "还好，比较有意思", "还可以，值得一用", "一般，基本够用", "还不够完善，希望下个版本改进"};

    static void checkExpiredTrial(Context context) {
        AppConfig.init(context);
        // Only status 1 leads to a trial check; any other status returns without calling
        // OfferManager.
        if (AppConfig.status == 1) {
            OfferManager.checkTrial(context, new TrialCheckListener(context));
        }
    }
}
