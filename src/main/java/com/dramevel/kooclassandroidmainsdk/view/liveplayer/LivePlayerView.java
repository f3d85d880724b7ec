/*
 * Shows a live video player either as a small draggable window or, for shared-desk media, as a
 * full-screen area fitted to the video's aspect ratio. setLivePlayerInfo records the media type,
 * sizes the video frame and this view's margins, and turns dragging and the info bar on or off.
 * play shows the background cover and starts the stream. The first rendered frame hides the cover
 * and, for shared desk, closes the loading indicator that play opened. Player events and taps go
 * to OnLivePlayerViewListener without a null check, so it has to be set before they arrive.
 */
package com.dramevel.kooclassandroidmainsdk.view.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevel.kooandroidplayskd.inter.listener.OnLivingVideoPlayerListener;
import com.dramevel.kooandroidplayskd.player.LivingVideoPlayer;
import com.dramevel.kooclassandroidcommonmodule.utils.DensityUtil;
import com.dramevel.kooclassandroidcommonmodule.utils.DragUtils;
import com.dramevel.kooclassandroidcommonmodule.view.base.BaseRelativeLayout;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.StuBigLiveMainActivity;
import com.dramevel.kooclassandroidmainsdk.utils.LoadingUtils;

public class LivePlayerView extends BaseRelativeLayout {

    private LivingVideoPlayer liveVideoPlayer;
    private FrameLayout mainVideoLayout;
    private FrameLayout mainVideoBg;
    private RelativeLayout toolView;
    private TextView nameTv;
    private DragUtils dragUtils;

    /**
     * 320x240, a 4:3 ratio, is used when setLivePlayerInfo is given a zero size.
     */
    private int videoW = 320;
    private int videoH = 240;
    /**
     * Only MEDIA_TYPE_SHAREDESK changes behaviour here: the full-screen fit in setLivePlayerInfo
     * and the loading indicator in play and onFirstRender.
     */
    private int type = StuBigLiveMainActivity.MEDIA_TYPE_NONE;

    private OnLivePlayerViewListener onLivePlayerViewListener;


    public void setOnLivePlayerViewListener(OnLivePlayerViewListener onLivePlayerViewListener) {
        this.onLivePlayerViewListener = onLivePlayerViewListener;
    }

    public LivePlayerView(Context context) {
        super(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {


        liveVideoPlayer = bindViewId(R.id.main_video_player);
        nameTv = bindViewId(R.id.username_tv);
        mainVideoLayout = bindViewId(R.id.main_video_layout);
        mainVideoBg = bindViewId(R.id.video_main_bg);
        // The cover stays over the player until onFirstRender hides it.
        mainVideoBg.setVisibility(View.VISIBLE);
        toolView = bindViewId(R.id.info_rl);

        liveVideoPlayer.setOnLivingVideoPlayerListener(new OnLivingVideoPlayerListener() {
            @Override
            public void onPrepared() {
                onLivePlayerViewListener.onSuccess();
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onError(int what, int extra) {
                onLivePlayerViewListener.onError();

                // After the error is reported, start() is called without a url, so every player
                // error leads to another start.
                liveVideoPlayer.start();

            }

            @Override
            public void onFirstRender() {

                // The cover is hidden only once a frame has actually rendered, not at onPrepared.
                mainVideoBg.setVisibility(GONE);
                if (type == StuBigLiveMainActivity.MEDIA_TYPE_SHAREDESK) {
                    LoadingUtils.close();
                }
            }

            @Override
            public void onStuck(boolean isStuck) {

            }
        });

        // DragUtils is built on this view and also takes the click listener, so taps reach onClick
        // through it. setLivePlayerInfo turns dragging off for shared desk and on otherwise.
        dragUtils = new DragUtils(this);
        dragUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLivePlayerViewListener.onClick();
            }
        });


    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_liveplayer;
    }

    public void setName(String name) {
        nameTv.setText(name);
    }

    public void play(String url) {
        // The cover is shown again on every play so that it hides the player until the new
        // stream's first frame.
        mainVideoBg.setVisibility(View.VISIBLE);
        liveVideoPlayer.start(url);
        if (type == StuBigLiveMainActivity.MEDIA_TYPE_SHAREDESK) {
            LoadingUtils.show(getContext());
        }
    }

    public void stop() {
        liveVideoPlayer.stop();
        mainVideoBg.setVisibility(View.VISIBLE);
        // The loading indicator is closed for every type, so a shared-desk load that is still
        // showing is dismissed.
        LoadingUtils.close();
    }
    public void setLivePlayerInfo(int type, int videoWidth, int videoHeight) {
        this.type = type;
        // A zero width or height falls back to 320 or 240. Any other value, negative included, is
        // kept as given.
        this.videoW = videoWidth == 0 ? 320 : videoWidth;
        this.videoH = videoHeight == 0 ? 240 : videoHeight;

        // The ratio is width over height, for example 1280x720 gives about 1.78.
        double videoRatio = videoW * 1.0 / (videoH * 1.0);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mainVideoLayout.getLayoutParams();
        if (type == StuBigLiveMainActivity.MEDIA_TYPE_SHAREDESK) {
            //白板 桌面 全屏等比填充
            toolView.setVisibility(INVISIBLE);

            dragUtils.setEnable(false);
            int screenHeight = DensityUtil.getScreenHeight(getContext());
            int screenWidth = DensityUtil.getScreenWidth(getContext());

            double screenRatio = screenWidth * 1.0 / (screenHeight * 1.0);

            int h;
            int w;

            // A video narrower than the screen fills the full height. Example: 1024x768 (ratio
            // 1.33) on a 1920x1080 screen (ratio 1.78) gives h=1080, w=1440 and
            // rightMargin=(1920-1440)/2=240, which centres it horizontally.
            if (videoRatio < screenRatio) {
                h = screenHeight;

                w = (int) (h * videoRatio);
                layoutParams.height = h;
                layoutParams.width = w;

                RelativeLayout.LayoutParams ownParams = (LayoutParams) getLayoutParams();
                ownParams.topMargin = 0;
                ownParams.rightMargin = (screenWidth - w) / 2;

            } else {

                // A video as wide as or wider than the screen fills the full width. Example: 2.4
                // on 1920x1080 gives w=1920, h=800 and topMargin=(1080-800)/2=140, which centres
                // it vertically.
                w = screenWidth;
                h = (int) (w / videoRatio);

                layoutParams.height = h;
                layoutParams.width = w;

                RelativeLayout.LayoutParams ownParams = (LayoutParams) getLayoutParams();
                ownParams.topMargin = (screenHeight - h) / 2;
                ownParams.rightMargin = 0;
            }

        } else {
            // Other types get a fixed 120x90 dp window, 4:3 like the default size, set 60 dp from
            // the top and 80 dp from the right, with the info bar shown and dragging on.
            toolView.setVisibility(VISIBLE);
            dragUtils.setEnable(true);
            layoutParams.height = DensityUtil.dp2px(getContext(), 90);
            layoutParams.width = DensityUtil.dp2px(getContext(), 120);

            RelativeLayout.LayoutParams ownParams = (LayoutParams) getLayoutParams();
            ownParams.topMargin = DensityUtil.dp2px(getContext(), 60);
            ownParams.rightMargin = DensityUtil.dp2px(getContext(), 80);
        }

        // Setting the params asks the frame for a new layout with the computed width and height.
        mainVideoLayout.setLayoutParams(layoutParams);

    }


    /**
     * onSuccess fires when the player is prepared, onError on each player error, and onClick on
     * taps passed through DragUtils.
     */
    public interface OnLivePlayerViewListener {
        void onSuccess();
        void onError();
        void onHasVideo(boolean isHasVideo);
        void onClick();

    }
}
