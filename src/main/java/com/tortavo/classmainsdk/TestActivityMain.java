/*
 * Works as a test screen whose public View-taking handlers launch live classes, playback and one
 * resumable download. The live-class and multi-screen handlers build QXCClassParams and pass them
 * to QXCClassEntryHelper. The playback handlers build play params for QXCPlayBackSDKHelper. The
 * big-class handler, the playback handlers and the download read the token from tokenEditText.
 * filePath and downId together tie the download, the cached playback and the delete to the same
 * stored files. Download callbacks go through a main-looper handler before they touch views, and
 * downStatus together with the button's enabled state is how the download toggle tracks its state.
 */
package com.tortavo.classmainsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavo.androiddownloadsdk.OnDeleteListener;
import com.tortavo.androiddownloadsdk.QXCClassDownloadHelper;
import com.tortavo.androiddownloadsdk.QXCDeleteDownloadHepler;
import com.tortavo.androiddownloadsdk.QXCDeleterDownLoaderBuilder;
import com.tortavo.androiddownloadsdk.QXCDownLoadListener;
import com.tortavo.androiddownloadsdk.QXCDownLoaderBuilder;
import com.tortavo.classcommonlib.GloadData.LiveCallback;
import com.tortavo.classcommonlib.GloadData.LiveCallbackData;
import com.tortavo.classcommonlib.GloadData.ProductData;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParamsBuilder;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;
import com.tortavo.xyandroidplayskd.QXCPlayParamsBuilder;
import com.xy.xydownloadviewsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestActivityMain  extends AppCompatActivity {

    /**
     * Bound in onCreate; the download listener writes progress, error and finish text here.
     */
    private TextView downInfoText;

    /**
     * Its label and enabled state change only inside startDownload and the download listener.
     */
    private Button downloadBtn;

    /**
     * 0 means not downloading (never started, paused, failed or finished) and 1 means downloading.
     * startDownload changes it, and a failure or the finish sets it back to 0.
     */
    private int downStatus = 0;

    /**
     * Replaced by createDownLoad each time a download starts; pause and delete use the latest
     * instance.
     */
    private QXCClassDownloadHelper qxcClassDownloadHelper;

    /**
     * Bound to the main looper, so the download listener's posts update views on the UI thread
     * whichever thread the callbacks arrive on.
     */
    private Handler handler = new Handler ( Looper.getMainLooper () );

    private String cachePath;

    /**
     * The same id keys the download, the cached playback's playId and the fallback delete, so all
     * three refer to one item.
     */
    private String downId = "234562222";

    /**
     * Overwritten with the edit-text contents by startDownload and enterOnLinePlayBack before use.
     */
    private String downToken="YOUR_PLAYBACK_TOKEN";

    private String bigclassToken ="YOUR_BIG_CLASS_TOKEN";

    private String editToken="";

    private EditText tokenEditText;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView (  R.layout.activity_test_main );

        downInfoText = findViewById ( R.id.down_info_text );
        downloadBtn = findViewById ( R.id.download_btn );

        // Built from the disk cache path with a trailing separator. For example, a cache path of
        // /c becomes /c/download/ when the separator is "/".
        filePath = FileUtils.getDiskCachePath ( getApplicationContext ()  ) + File.separator + "download" + File.separator;

        tokenEditText = findViewById ( R.id.token_id );
    }

    /**
     * Each enter handler takes a View, the signature a layout onClick attribute needs. This one
     * uses a fixed token and name.
     */
    public void enterTeaLiveClass(View view){
        QXCClassParams params  = new QXCClassParamsBuilder ()
                .token ( "YOUR_TEACHER_CLASS_TOKEN" )
                .name ( "qxc-name" )
                .build ();
        QXCClassEntryHelper.startTeaLiveClass ( TestActivityMain.this, params );
    }

    public void enterStuLiveClass(View view){
        QXCClassParams params  = new QXCClassParamsBuilder ()
                .token ( "YOUR_STUDENT_CLASS_TOKEN" )
                .name ( "qxc-name" )
                .build ();
        QXCClassEntryHelper.startStuLiveClass ( TestActivityMain.this, params );
    }

    public void enterTeaBigLiveClass(View view){
        QXCClassParams params  = new QXCClassParamsBuilder ()
                .token ( "YOUR_TEACHER_CLASS_TOKEN" )
                .name ( "qxc-name" )
                .build ();
        QXCClassEntryHelper.startTeaBigLiveClass ( TestActivityMain.this, params );
    }

    /**
     * Reads the token from the edit text each time; empty text is passed on as an empty token. It
     * adds an avatar URL, a VIP image URL, the product list and a callback routed to
     * handlerLiveCallback.
     */
    public void enterStuBigLiveClass(View view){

        editToken = tokenEditText.getText().toString();
        QXCClassParams params  = new QXCClassParamsBuilder ()
                .token ( editToken )
                .name( "用户Demo" )
                .headUrl( "https://static.example/sc/proImage/avatar/5/28/2020/d05b5c70-a08e-11ea-8964-0d3b554d8f78.file" )
                .vipType( "https://file.example/sc/proImage/equity/6/4/2020/af6fb580-a636-11ea-b569-4b3aec906dc4.png" )
                .productList( getProductList() )
                .addCallback(new LiveCallback() {
                    @Override
                    public void callback(int code, LiveCallbackData data) {
                        handlerLiveCallback(code,data);
                    }
                })
                .build ();
        QXCClassEntryHelper.startStuBigLiveClass ( TestActivityMain.this, params );
    }

    /**
     * Takes the same multi-screen entry that the scan result uses in TeaTabMainActivity, here with
     * a fixed token.
     */
    public void onEnterMutiScreen(View view){
        QXCClassParams params  = new QXCClassParamsBuilder ()
                .token ( "YOUR_MULTI_SCREEN_TOKEN" )
                .name("qxc-name")
                .build ();
        QXCClassEntryHelper.startMutiScreen ( TestActivityMain.this,params );
    }

    public void onEnterNMoreDownload(View view){
    }

    /**
     * Plays from filePath under downId, the same path and id the download writes to, with a
     * watermark and products.
     */
    public void enterCachePlayBack(View view){
        String playId = downId;
        String path = filePath;
        QXCPlayBackSDKHelper.enterCachePlayBackClass ( TestActivityMain.this, new QXCPlayParamsBuilder ()
                .playId( playId )
                .isShowWaterMark ( true )
                .waterMarkValue ( "水印信息" )
                .title ( "title")
                .path ( path )
                .productList( getProductList() )
                .addCallback(new LiveCallback() {
                    @Override
                    public void callback(int code, LiveCallbackData data) {
                        handlerLiveCallback(code,data);
                    }
                }).build() );
    }

    public void enterOnLinePlayBack(View view){
        // Overwrites downToken, which startDownload overwrites from the same field anyway.
        downToken=tokenEditText.getText().toString();
        QXCPlayBackSDKHelper.enterPlayBackClass ( TestActivityMain.this, new QXCPlayParamsBuilder()
                    .token (downToken)
                    .name ( "qxc-name" )
                    .isShowWaterMark ( true )
                    .waterMarkValue ( "水印信息" )
                    .productList( getProductList() )
                    .addCallback(new LiveCallback() {
                        @Override
                        public void callback(int code, LiveCallbackData data) {
                            handlerLiveCallback(code,data);
                        }
                    })
                    .build() );
    }

    private void handlerLiveCallback(int code, LiveCallbackData liveCallbackData){
    }

    /**
     * Example trace: with status 0, a press builds a new helper, starts it and sets 1. A second
     * press pauses and sets 0. A third press builds yet another helper for the same id and path,
     * rather than resuming the old instance.
     */
    public void startDownload(View view){
        downToken=tokenEditText.getText().toString();
        if(downStatus == 0){
            createDownLoad();
            qxcClassDownloadHelper.startDownLoad();
            downStatus = 1;
        }else if(downStatus == 1){
            qxcClassDownloadHelper.pauseDownLoad();
            downStatus = 0;
        }
        // Stays disabled until onStart, onPause, onError or onFinished re-enables it, which blocks
        // repeated presses while a request is pending.
        downloadBtn.setEnabled(false);

    }

    /**
     * Builds a helper with no extra params and the current downToken. Its listener callbacks only
     * post UI work through the handler.
     */
    private void createDownLoad(){
        qxcClassDownloadHelper = new QXCDownLoaderBuilder ()
                .id( downId )
                .exParams( null ).path( filePath )
                .token( downToken )
                .with( TestActivityMain.this )
                .listener( new QXCDownLoadListener () {
                    @Override
                    public void onStart(String id, Object tag ) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadBtn.setText("点击暂停");
                                downloadBtn.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onProgress(String id, Object tag, long total, long current, long extra) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downInfoText.setText("下载进度 总大小："+total+" 当前下载大小："+current);
                            }
                        });
                    }

                    @Override
                    public void onPause(String id, Object tag) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadBtn.setText("开始下载");
                                downloadBtn.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onError(String id, Object tag, int code, Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downInfoText.setText("下载失败 "+e.getMessage());
                                downStatus = 0;
                                downloadBtn.setText("开始下载");
                                downloadBtn.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onFinished(String id, Object tag, long totalSize) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A press after the finish starts a download again instead of
                                // pausing.
                                downStatus = 0;
                                downloadBtn.setText("开始下载");
                                downloadBtn.setEnabled(true);
                                downInfoText.setText("下载完成");
                            }
                        });
                    }
                } ).build ();
    }

    /**
     * With a helper present, deletion goes through it. Success is ignored, and the error toast is
     * posted to the UI thread. With no helper yet, deletion is requested by id and path alone,
     * without a listener.
     */
    public void deletedownLoad(View view){
        if(qxcClassDownloadHelper != null){
            qxcClassDownloadHelper.deleteDownLoad ( new OnDeleteListener() {
                @Override
                public void success(String action, Object tag) {

                }

                @Override
                public void error(String action, Object tag, int code, final String msg) {
                    TestActivityMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText ( TestActivityMain.this,"删除失败",Toast.LENGTH_SHORT ).show ();
                        }
                    });

                }
            });
        }else{
            QXCDeleteDownloadHepler.deleteDownLoad ( new QXCDeleterDownLoaderBuilder ()
                    .id(downId)
                    .path(filePath)
            );
        }

    }

    /**
     * Builds a new list of four products, with ids and types 1 to 4, on every call. It is passed
     * to the big class and to both playbacks.
     */
    private List<ProductData> getProductList(){
        ProductData productData1 = new ProductData.Builder ()
                .productId ( "1" )
                .productName ( "课程11111111111111111111111" )
                .productUrl ( "http://www.baidu.com" )
                .imgUrl ( "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201111%2F24%2F1848523739m7d55a3pzq0g.jpg&refer=http%3A%2F%2Fattach.bbs.miui.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1628739877&t=f09a251cc18204565f940903976292d6" )
                .buyNum ( "100" )
                .date ( "2020-09-08~2021-09-08" )
                .price ( "999" )
                .type ( 1)
                .build ();

        ProductData productData2 = new ProductData.Builder ()
                .productId ( "2" )
                .productName ( "课程2222222222222222222222222222222222" )
                .productUrl ( "http://www.baidu.com" )
                .imgUrl ( "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201110%2F28%2F084714m51zkooi5omrcinx.jpg&refer=http%3A%2F%2Fattach.bbs.miui.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1628739877&t=a00434d771f1a98722e16ce61a369806" )
                .buyNum ( "876" )
                .date ( "2020-09-08~2021-09-08" )
                .price ( "999" )
                .type ( 2)
                .build ();

        ProductData productData3 = new ProductData.Builder ()
                .productId ( "3" )
                .productName ( "课程3333333333333333333333" )
                .productUrl ( "http://www.baidu.com" )
                .imgUrl ( "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201110%2F28%2F084714m51zkooi5omrcinx.jpg&refer=http%3A%2F%2Fattach.bbs.miui.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1628739877&t=a00434d771f1a98722e16ce61a369806" )
                .buyNum ( "100" )
                .date ( "2020-09-08~2021-09-08" )
                .price ( "999" )
                .type ( 3)
                .build ();

        ProductData productData4 = new ProductData.Builder ()
                .productId ( "4" )
                .productName ( "课程4" )
                .productUrl ( "http://www.baidu.com" )
                .imgUrl ( "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201110%2F28%2F084714m51zkooi5omrcinx.jpg&refer=http%3A%2F%2Fattach.bbs.miui.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1628739877&t=a00434d771f1a98722e16ce61a369806" )
                .buyNum ( "100" )
                .date ( "2020-09-08~2021-09-08" )
                .price ( "100000" )
                .type ( 4)
                .build ();

        List<ProductData> dataList = new ArrayList<>(  );
        dataList.add(productData1);
        dataList.add(productData2);
        dataList.add(productData3);
        dataList.add(productData4);

        return dataList;
    }

}
