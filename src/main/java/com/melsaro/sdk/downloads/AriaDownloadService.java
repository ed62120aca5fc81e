/*
 * Downloads an advertised APK in a started service using the Aria downloader, shows progress in
 * notifications and installs the file when it finishes. onStartCommand reads a DownloadAdModel
 * from the intent and resolves the target path. It then returns early, installs a finished file,
 * or deletes a partial one, and after that starts the download either directly or once a confirm
 * activity calls back. startDownload records each download in dataList under a fresh notification
 * id. The MySchedulerListener callbacks find that entry by URL to choose the notification and
 * model for each task.
 */
package com.melsaro.sdk.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.AskDialogActivity;
import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.downloads.aria.core.Aria;
import com.melsaro.sdk.downloads.aria.core.download.DownloadTask;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AriaDownloadService extends Service {


    public AriaDownloadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service is driven only by start commands.
        return null;
    }

    /**
     * Model from the latest start command; startDownload reads it, and lookups fall back to it
     * when no dataList entry matches.
     */
    DownloadAdModel model;

    /**
     * Paths of downloads that have started and not yet been cancelled, failed or completed;
     * onStartCommand returns early for a path listed here.
     */
    List<String> downloadingAPKs = new ArrayList<>();

    String downloadFilePath;

    /**
     * Notification id of the latest startDownload call, also used as the fallback id when no
     * dataList entry matches a task.
     */
    int notificationId = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        try {
            // The model must be under download_ad_model; a null intent or a missing model makes
            // the next line throw, and the outer catch swallows it.
            model = (DownloadAdModel) intent.getSerializableExtra("download_ad_model");

            downloadFilePath = DownloadUtil.getDownloadFilePath(AriaDownloadService.this, model.link);

            File file = new File(downloadFilePath);
            // An existing file has three outcomes: it is still downloading, so nothing happens;
            // Aria records it as complete, so it is installed; or it is partial, so it is deleted
            // and downloaded again.
            if (file.exists()) {
                boolean isComplete = false;
                try {
                    // A failing lookup, such as no Aria record for the link, is caught and leaves
                    // isComplete false, so the file counts as partial.
                    isComplete = Aria.download(this).getDownloadEntity(model.link).isDownloadComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (downloadingAPKs.contains(downloadFilePath)) {
                    ADLog.high("下载应用已存在，正在下载中");
                    return super.onStartCommand(intent, flags, startId);
                } else {
                    if (isComplete) {
                        ADLog.high("下载应用已存在，下载完成，准备安装");
                        DownloadUtil.installApk(AriaDownloadService.this, model);
                        return super.onStartCommand(intent, flags, startId);
                    } else {
                        ADLog.high("下载应用已存在，下载未完成，删除旧数据，重新下载");
                        CacheUtil.deleteFile(file);
                    }
                }
            }

            // Without confirmation the download begins at once; otherwise the callback stored
            // below starts it when the confirm activity invokes it.
            if(!model.downloadConfirm){
                startDownload();
            }
            else{
                // listener is static on AskDialogActivity, so a later start command replaces the
                // callback set here before it runs.
                AskDialogActivity.listener = new BaseCallBackListener() {
                    @Override
                    public void call() {
                        startDownload();
                    }};
                Intent confirmIntent = new Intent(AriaDownloadService.this, AskDialogActivity.class);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than an activity.
                confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(confirmIntent);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Path of the most recently completed download, set in onTaskComplete.
     */
    String path;


    @Override
    public void onCreate() {
        super.onCreate();

    }


    private void startDownload() {
        try {
            Aria.download(AriaDownloadService.this)
                    .addSchedulerListener(new MySchedulerListener())
                    .load(model.link)
                    .setDownloadPath(downloadFilePath)
                    .start();

            // For example, if getNum returns 4210 and two downloads are already listed, the id is
            // 4212.
            notificationId = BSUtil.getNum(99999) + dataList.size();//确保不重复，给加上下载队列的size防止随机的时候有重复数字的可能
            ADLog.high("当前下载通知的notificationId = " + notificationId);

            DownloadData downloadData = new DownloadData();
            downloadData.id = notificationId;
            downloadData.url = model.link;
            downloadData.adModel = model;

            // Older entries for the same URL are moved to the new id, so every lookup by that URL
            // finds the current notification whichever entry matches first.
            if (dataList.size() > 0) {
                for (DownloadData data : dataList) {
                    if (ADStringUtil.isEqual(data.url, model.link)) {
                        data.id = notificationId;
                    }
                }
            }
            dataList.add(downloadData);


            // -2 is neither a percentage nor -1, so this notification has no progress bar and no
            // tap action.
            Notification notification = getNotification("应用下载准备中...", -2);
            // The foreground notification always uses id 2, apart from the per-download id; the
            // start, cancel, fail and complete callbacks remove it with stopForeground.
            startForeground(2, notification);
            getNotificationManager().notify(notificationId, notification);

            ToastUtil.showToast(getApplicationContext(), "开始下载应用...");
            ADLog.simple("开始下载应用");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // The scheduler listener is detached and the records cleared so that no callback
            // reaches this instance after it is destroyed.
            Aria.download(this).removeSchedulerListener();
            stopForeground(true);
            dataList.clear();
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    /**
     * One entry per startDownload call, holding URL, notification id, model and the latest Aria
     * task; every lookup matches on URL.
     */
    List<DownloadData> dataList = new ArrayList<>();

    /**
     * Stores the newest task object on each entry whose URL equals the task's URL.
     */
    private void updateTask(DownloadTask task) {
        if (dataList.size() == 0) return;

        for (DownloadData downloadData : dataList) {
            if (ADStringUtil.isEqual(task.getDownloadUrl(), downloadData.url)) {
                downloadData.task = task;
            }
        }
    }

    /**
     * Returns the id of the first entry whose URL matches, or the latest notificationId when the
     * list is empty or nothing matches.
     */
    private int getTaskNotificationId(DownloadTask task) {
        if (dataList.size() == 0) return notificationId;

        for (DownloadData downloadData : dataList) {
            if (ADStringUtil.isEqual(task.getDownloadUrl(), downloadData.url)) {
                return downloadData.id;
            }
        }
        return notificationId;
    }


    /**
     * Uses the same URL lookup for the model, stopping at the first match and falling back to the
     * model field.
     */
    private DownloadAdModel getTaskDownloadModel(DownloadTask task) {
        DownloadAdModel downloadAdModel = model;
        try {
            if (dataList.size() == 0) return model;


            for (DownloadData data : dataList) {
                if (ADStringUtil.isEqual(task.getDownloadUrl(), data.url)) {
                    downloadAdModel = data.adModel;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return downloadAdModel;
    }

    private NotificationManager getNotificationManager() {
        try {
            return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Used when no task exists yet, as for the preparing notification.
     */
    private Notification getNotification(String title, int progress) {
        return getNotification(title, progress, null);
    }

    /**
     * A progress of 0 or more shows percent text and a bar (37 gives "37%" and a bar at 37 of
     * 100). -1 adds a tap action that broadcasts the task's model to NotificationClickReceiver,
     * and other values show only the title. Returns null if any step throws.
     */
    private Notification getNotification(String title, int progress, DownloadTask task) {

        Notification notification = null;

        try {


            String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID" + "100000000";
            //处理使用NotificationChannel的需求

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.mery_download);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.mery_download));
            builder.setContentTitle(title);

            if (progress >= 0) {
                builder.setContentText(progress + "%");
                builder.setProgress(100, progress, false);
            } else if (progress == -1) {

                Intent intent = new Intent(AriaDownloadService.this, NotificationClickReceiver.class);
                intent.putExtra("model", getTaskDownloadModel(task));
                // The task's notification id is also the PendingIntent request code, so downloads
                // with different ids get separate PendingIntents.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AriaDownloadService.this, getTaskNotificationId(task), intent, 0);
                builder.setContentIntent(pendingIntent);

            }
            // On O and later the builder's channel must exist before the notification can be
            // shown, so the group and channel are checked, and created if needed, on every build.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String GROUP_CHANNEL_ID = "200000000";
                final NotificationChannelGroup notificationGroup = new NotificationChannelGroup(GROUP_CHANNEL_ID, "notify");
                int groupCountSum = 0;
                for (final NotificationChannelGroup noti : getNotificationManager().getNotificationChannelGroups()) {
                    // Counts existing groups equal to the one built here; the group is created
                    // only when the count stays zero.
                    if (noti.equals(notificationGroup)) {
                        groupCountSum++;
                        if (groupCountSum > 1) {
                            //出现重复时删除
                            getNotificationManager().deleteNotificationChannel(GROUP_CHANNEL_ID);
                        }
                    }
                }
                if (groupCountSum == 0) {
                    //不存在时创建
                    getNotificationManager().createNotificationChannelGroup(notificationGroup);
                }

                //创建NotificationChannel
                final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "下载通知", NotificationManager.IMPORTANCE_DEFAULT);
                //取消显示LED
                channel.enableLights(false);
                //取消显示桌面角标
                channel.setShowBadge(false);
                //不能震动
                channel.enableVibration(false);
                //取消消息声音
                channel.setSound(null, null);
                channel.setGroup(GROUP_CHANNEL_ID);

                int channelCountSum = 0;
                for (NotificationChannel noti : getNotificationManager().getNotificationChannels()) {
                    // The channel is created only if no existing channel equals this one, the same
                    // check used for the group above.
                    if (noti.equals(channel)) {
                        channelCountSum++;
                        if (channelCountSum > 1) {
                            //出现重复时删除
                            getNotificationManager().deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
                        }
                    }
                }
                if (channelCountSum == 0) {
                    //不存在时创建
                    getNotificationManager().createNotificationChannel(channel);
                }
            }
            notification = builder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return notification;
    }


    /**
     * Aria callbacks for the tasks this service starts; each callback resolves its notification id
     * and model through dataList by the task's URL.
     */
    private class MySchedulerListener extends Aria.DownloadSchedulerListener {
        @Override
        public void onNoSupportBreakPoint(final DownloadTask task) {
            super.onNoSupportBreakPoint(task);
            ADLog.high("该下载链接不支持断点");
        }

        @Override
        public void onTaskStart(final DownloadTask task) {
            stopForeground(true);
            try {
                // The start is reported to the model's downloadtk URLs only when
                // needReportDownload is set.
                if (getTaskDownloadModel(task).needReportDownload) {
                    ADLog.high("app下载开始上报");
                    NetworkRequestUtil.reportToUrls(getTaskDownloadModel(task).downloadtk, AriaDownloadService.this);
                }
                ADLog.high(task.getDownloadEntity().getFileName() + "，开始下载");
                // Marks the path as in progress, so a repeated start command for the same file
                // returns early.
                downloadingAPKs.add(task.getDownloadEntity().getDownloadPath());
                updateTask(task);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskResume(final DownloadTask task) {
            super.onTaskResume(task);
            updateTask(task);
        }

        @Override
        public void onTaskStop(DownloadTask task) {
            ADLog.high(task.getDownloadEntity().getFileName() + "，停止下载");
            updateTask(task);
        }

        @Override
        public void onTaskCancel(DownloadTask task) {
            stopForeground(true);
            ADLog.high(task.getDownloadEntity().getFileName() + "，取消下载");
            downloadingAPKs.remove(task.getDownloadEntity().getDownloadPath());
            updateTask(task);
        }

        @Override
        public void onTaskFail(DownloadTask task) {
            try {
                stopForeground(true);
                updateTask(task);
                ADLog.high(task.getDownloadEntity().getFileName() + "，下载失败");
                downloadingAPKs.remove(task.getDownloadEntity().getDownloadPath());
                // The progress notification is replaced by a failure message with no bar and no
                // tap action, and the task is then cancelled.
                getNotificationManager().notify(getTaskNotificationId(task), getNotification("应用下载失败，请稍后重试", -2, task));
                task.cancel();

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskComplete(final DownloadTask task) {

            try {

                stopForeground(true);
                updateTask(task);

                path = task.getDownloadEntity().getDownloadPath();
                ADLog.simple(path + "，下载完成");
                // The model lookup falls back to the model field, so it is null only if that field
                // is null.
                if (getTaskDownloadModel(task) != null) {
                    if (getTaskDownloadModel(task).needReportDownload) {
                        ADLog.high("app下载完成上报");
                        NetworkRequestUtil.reportToUrls(getTaskDownloadModel(task).downloadedtk, AriaDownloadService.this);
                    }
                }
                downloadingAPKs.remove(path);
                // Installation starts right away; the notification posted next carries a tap
                // action with the same model.
                DownloadUtil.installApk(AriaDownloadService.this, getTaskDownloadModel(task));

                getNotificationManager().notify(getTaskNotificationId(task), getNotification("应用下载成功，点击安装", -1, task));
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onTaskRunning(DownloadTask task) {


            try {
                updateTask(task);

                // The percent feeds the 0-or-more branch of getNotification; for example, 42 shows
                // "42%" with the bar at 42 of 100, under the same notification id each time.
                int percent = task.getPercent();

                getNotificationManager().notify(getTaskNotificationId(task), getNotification("应用下载中...", percent, task));

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

}
