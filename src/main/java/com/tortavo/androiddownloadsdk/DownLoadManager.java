/*
 * Downloads a queue of URLs one after another into one directory, and reports progress, rate,
 * pause, cancel, error and finish to a DownloadListner under the task id. startDownload takes the
 * URL in flight, or else the next queued one, and looks up its file name in the stored media map.
 * It then waits for the listener to supply key parameters before a new DownLoadUtil fetches the
 * keyed URL. Each finished file adds its size to totalProgress and calls startDownload again. This
 * chain runs until the queue is empty and no URL is in flight, and then onFinished fires.
 * currentDowningUrl, totalProgress and lengthMap are the state shared by these steps and
 * callbacks.
 */
package com.tortavo.androiddownloadsdk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tortavo.androiddownloadsdk.core.DownThreadListener;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownLoadUtil;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.tortavo.androiddownloadsdk.utils.DownLoadRate;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.utils.EncryptUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.file.FileUtil;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class DownLoadManager {
    private DownLoadUtil downLoadUtil;
    private String fileDownToPath;//文件下载路径
    /**
     * Sum of the sizes of files already finished. Per-file progress is added to it, so listeners
     * see a running total across the whole queue.
     */
    private long totalProgress = 0;//用于回调
    private DownLoadRate downLoadRate;
    /**
     * Holds the bare URL, without key parameters. An empty value means nothing is in flight. It is
     * cleared only by the onFinished callback, so after a pause, cancel or error the next
     * startDownload resumes the same URL.
     */
    private String currentDowningUrl = "";//当前正在下载的url
    private LinkedList<String> urlList;
    private String id;
    private DownloadListner downloadListner;//下载监听
    private long fileTotalSize;//文件总大小
    /**
     * One map instance is handed to every DownLoadUtil this manager creates.
     */
    private Map<String, Long> lengthMap;//用于计算当个文件下载了多少
    private String encryMapKey="encrykey";
    /**
     * Filled by initEncryKey and passed to each DownLoadUtil. If reading the key throws, it keeps
     * its earlier value, which is 0 the first time.
     */
    private int encryKey;
    private ReportPro reportPro;
    public DownLoadManager(DownloadDataBuilder downloadDataBuilder){
        this.fileDownToPath = downloadDataBuilder.filePath;
        this.urlList = new LinkedList<>();
        // Copies the URLs so that polling the queue leaves the builder's list unchanged.
        for (int i = 0; i < downloadDataBuilder.urlList.size(); i++) {
            this.urlList.addLast(downloadDataBuilder.urlList.get(i));
        }
        this.id = downloadDataBuilder.id;
        this.fileTotalSize = downloadDataBuilder.fileSize;
        this.downloadListner = downloadDataBuilder.downloadListner;
        this.lengthMap = new HashMap<>();
        initDownLoadRate(downloadDataBuilder);
        this.reportPro=new ReportPro(downloadDataBuilder.context,downloadDataBuilder.token);
    }

    private void initDownLoadRate(final DownloadDataBuilder downloadDataBuilder){
        // Rate samples are forwarded to the listener together with the task id.
        downLoadRate = new DownLoadRate(downloadDataBuilder.context, new DownLoadRate.DownLoadRateListener() {
            @Override
            public void onDownRate(long rate) {
                if(downloadListner!=null){
                    downloadListner.onDownloadRate(id,rate);
                }
            }
        });
        downLoadRate.setIntervalTime(downloadDataBuilder.intervalSec);//设置间隔时间
        downLoadRate.startMeasureRate(0);
    }

    /**
     * Keeps one key per download directory. When the config file is absent, it derives a key from
     * id and writes it as a map under encryMapKey. When the file exists and has that entry, the
     * stored value wins over the derived one. Any exception is printed and swallowed.
     */
    private void initEncryKey(){
        try {
            String encrypConfigfile = fileDownToPath + File.separator + ".qxcconfig";
            Object dataObj = FileUtil.readObjectFromFile(encrypConfigfile);
            int key = EncryptUtils.getEncrpyKeyById(id);
            if (dataObj == null) {
                Map<String, String> datamap = new HashMap<>();
                datamap.put(encryMapKey, key + "");
                FileUtil.writeObjToFile(datamap, encrypConfigfile);
            } else {
                Map<String, String> dataMap = (Map<String, String>) dataObj;
                if (dataMap.containsKey(encryMapKey)) {
                    key = Integer.parseInt(dataMap.get(encryMapKey));
                }
            }
            encryKey = key;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-entered from the onFinished callback and after skipping a URL. initEncryKey runs before
     * the listener null check, so the config file is written even when nothing is downloaded.
     */
    public void startDownload(){
        initEncryKey();
        if(downloadListner==null){
            return;
        }
        //如果当前正在下载，则禁止重复点击
        if(downLoadUtil!=null&&downLoadUtil.isDownloading()){
            return;
        }
        //判断当前是否下载完毕
        if(urlList != null && urlList.size() == 0 && TextUtils.isEmpty(currentDowningUrl)){
            downloadListner.onFinished(id);
            if (downLoadRate!=null){
                downLoadRate.stop();
            }
            reportPro.reportForStop();
            return;
        }
        downLoadRate.startMeasureRate(0);
        if(urlList!=null&&urlList.size()!=0||!TextUtils.isEmpty(currentDowningUrl)) {
            // A URL in flight is resumed before any queued URL is taken. pollFirst has already
            // removed a queued URL, so a URL with no file name is dropped for good.
            final String url = TextUtils.isEmpty(currentDowningUrl)?urlList.pollFirst():currentDowningUrl;
            final String fileName = getFileName(id, url);
            // A URL missing from the media map is skipped by recursing to the next one.
            if(fileName==null){
                startDownload();
                return;
            }
            //执行下载
            downloadListner.onGetDownLoadKey(new OnGetDownloadKey() {
                @Override
                public void OnGetDownloadKeyResult(Map<String, String> map) {
                    KLog.d("downloadtest-- OnGetDownloadKeyResult");
                    if(map!=null){
                        // Joins the entries as key=value pairs with '&' between them, for example
                        // two entries give "k1=v1&k2=v2". This string is appended to url as is,
                        // without adding a separator first.
                        StringBuilder stringBuilder=new StringBuilder();
                        int count=0;
                        int size=map.size();
                        for(Map.Entry<String,String> entry :map.entrySet()){
                            count+=1;
                            String key=entry.getKey();
                            String value=entry.getValue();
                            if(count<size){
                                stringBuilder.append(key+"="+value+"&");
                            }else{
                                stringBuilder.append(key+"="+value);
                            }
                        }
                        final String newurl=url+stringBuilder.toString();
                        // The bare URL is stored, so a resume finds its file name and appends the
                        // key again; onFinished matches the keyed URL by its start.
                        currentDowningUrl=url;
                        downLoadUtilStart(newurl,fileName);
                        reportPro.start();
                    }
                }
            });
        }
    }

    /**
     * Each call replaces downLoadUtil, so isDowning, pause and cancel act on the newest one.
     */
    private void downLoadUtilStart(String newurl,String fileName){
        downLoadUtil = new DownLoadUtil(newurl, id, fileName, fileDownToPath, lengthMap, new DownThreadListener() {
            @Override
            public void onProgress(long progress) {
                // progress counts bytes of the current file only. With a finished 100-byte file
                // and 30 bytes of the next, listeners see 130.
                downLoadRate.setDownloadedSize(totalProgress + progress);
                reportPro.setDownSize(totalProgress + progress);
                downloadListner.onProgress(id,progress + totalProgress);
            }

            @Override
            public void onPause() {
                downloadListner.onPause(id);
                reportPro.reportForStop();
            }

            @Override
            public void onCancel() {
                downloadListner.onCancel(id);
                reportPro.reportForStop();
            }

            @Override
            public void onFinished(String url, long singleFileSize) {
                if (url.startsWith(currentDowningUrl)) {
                    currentDowningUrl = "";
                }
                // Moves the base for the next file's progress, then chains to the next URL.
                totalProgress += singleFileSize;
                startDownload();//继续下载
            }

            @Override
            public void onError(String url, Exception e, int errorCode) {
                // Stops rate sampling. A later startDownload restarts it and resumes this URL.
                downloadListner.onError(url, e, errorCode);
                downLoadRate.stop();
                reportPro.reportForStop();
            }

            @Override
            public void onStartSize(long progress) {
                reportPro.setStartSize(progress);
            }
        },encryKey);
        downLoadUtil.start();
    }


    /**
     * startDownload calls startMeasureRate again when downloading resumes.
     */
    public void pause(){
        if(downLoadUtil!=null){
            downLoadUtil.pause();
        }
        if(downLoadRate!=null){//停止测速
            downLoadRate.stop();
        }
    }

    /*
     * 功 能：判断是否正在下载
     */
    public boolean isDowning(){
        return downLoadUtil!=null&&downLoadUtil.isDownloading();
    }

    public void cancel(){
        if(downLoadUtil!=null){
            downLoadUtil.cancel();
        }
    }

    private String getFileName(String urlStr){
        return urlStr.substring(urlStr.lastIndexOf("/") + 1);
    }

    /**
     * Reads the "-mediamap" JSON that ApiUtils stores for this id. It returns null when urlStr is
     * not a key in it.
     */
    private String getFileName(String id,String urlStr){
        //从map中获取文件名称
        String mapStr = XYPreference.getCustomAppProfile(id + "-mediamap");
        return ((Map<String, String>) com.alibaba.fastjson.JSON.parse(mapStr)).get(urlStr);
    }

}
