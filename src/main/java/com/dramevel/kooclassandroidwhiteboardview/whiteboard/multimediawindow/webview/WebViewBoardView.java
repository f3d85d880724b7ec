/*
 * Lays the courseware out as a WebView with a DoodleView above it inside content, a frame kept at
 * the trueW by trueH proportions and centred, plus a PageCountView at the bottom. pageId holds the
 * current page: showPage binds the drawings to it, updates the counter, calls gotoPage in the
 * courseware and reports the page. Load listeners are called on onPageFinished and then dropped.
 * Calls from the courseware come in through JsBridge, which hands each one to the main thread
 * before calling the WebViewJsListener; the page-turn buttons and the courseware's turnPage both
 * go through the private turnPage.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleBoardView;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleView;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DrawPointListener;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.WebViewJsListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.module.DocumentModule;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.LoadImageUtils;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.PageCountView;

import java.util.ArrayList;
import java.util.List;

/**
 * A board window with H5 courseware (the document's BKFile, an index.html) in a WebView, one
 * slide per page, with the page's drawings over it. The courseware talks to the app through the
 * JavaScript object "android" (its methods are those of WebViewJsListener, without the ids); the
 * app calls its functions gotoPage(n), gotoStep(n) and uiTellJsClickDom(x, y). In states 1003 and
 * 1005 the touches reach the courseware; otherwise the drawing surface takes them.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewBoardView extends DoodleBoardView {
    private final DocumentModule documentModule;
    private final FrameLayout content;
    private final WebView webView;
    private final DoodleView doodleView;
    private final PageCountView pageCountView;
    /**
     * Listeners waiting for the courseware to load; the list is emptied on each onPageFinished.
     */
    private final List<OnWebViewLoadStateListener> loadListeners = new ArrayList<>();
    /**
     * True until the first onPageFinished.
     */
    private boolean loading = true;
    /**
     * The current page id; it is parsed as an integer for the counter, gotoPage and page turns, so
     * it must be numeric.
     */
    private String pageId = "0001";
    /**
     * Default courseware size; only the ratio matters, since onSizeChanged scales it to the
     * window.
     */
    private float trueH = 900, trueW = 1600;
    private WebViewJsListener webViewJsListener;
    private OnPagerSelectListener onPagerSelectListener;
    private OnPagerNumListener onPagerNumListener;

    public WebViewBoardView(Context context, DocumentModule documentModule, OnWebViewLoadStateListener listener) {
        super(context);
        this.documentModule = documentModule;
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                // The copy is taken before clearing, so a listener that adds another during its
                // call does not change the list being walked; the new one waits for a later
                // onPageFinished.
                List<OnWebViewLoadStateListener> listeners = new ArrayList<>(loadListeners);
                loadListeners.clear();
                for (OnWebViewLoadStateListener l : listeners) {
                    l.onFinished(WebViewBoardView.this);
                }
            }
        });
        content.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the WebView so the drawings are drawn above the courseware and get touches
        // first.
        doodleView = new DoodleView(context, doodleData);
        doodleView.bind(documentModule.getDocID(), pageId);
        content.addView(doodleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageCountView = new PageCountView(context);
        pageCountView.updateTotalPageNum(documentModule.getPageCount());
        pageCountView.setOnTurnPageClickListener(new PageCountView.OnTurnPageClickListener() {
            @Override
            public void onLeftClick() {
                turnPage(-1);
            }

            @Override
            public void onRightClick() {
                turnPage(1);
            }
        });
        addView(pageCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Registered before loadUrl, so the listener cannot miss the load finishing.
        addOnWebViewLoadStateListener(listener);
        webView.loadUrl(documentModule.getBKFile());
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Called once, when the courseware has loaded.
     */
    public void addOnWebViewLoadStateListener(OnWebViewLoadStateListener listener) {
        // Null listeners are ignored; a listener added after loading has finished is only called
        // on a later onPageFinished.
        if (listener != null) {
            loadListeners.add(listener);
        }
    }

    public void setWebViewJsListener(WebViewJsListener webViewJsListener) {
        this.webViewJsListener = webViewJsListener;
    }

    public void setImageTrueSize(float h, float w) {
        trueH = h;
        trueW = w;
        requestLayout();
    }

    public void isShowPageUpView(boolean isShow) {
        pageCountView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void uiTellJsClickDom(double x, double y) {
        // The numbers go into the script through Java's double-to-text conversion, and the
        // script's result is not read.
        webView.evaluateJavascript("uiTellJsClickDom(" + x + "," + y + ")", null);
    }

    public void gotoStep(int step) {
        webView.evaluateJavascript("gotoStep(" + step + ")", null);
    }

    public void release() {
        webView.destroy();
    }

    /**
     * The courseware keeps the proportions of its true size inside the window.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 800 by 800 window with the default 1600 by 900 gives scale min(0.5, 0.889) = 0.5, so
        // content is 800 by 450, centred by its gravity.
        float scale = Math.min(w / trueW, h / trueH);
        final LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.width = (int) (trueW * scale);
        lp.height = (int) (trueH * scale);
        // Posted so the new params are applied after the size change is handled rather than inside
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                content.setLayoutParams(lp);
            }
        });
    }

    private int pageCount() {
        return Integer.parseInt(documentModule.getPageCount());
    }

    /**
     * The user turned the page by offset: it turns here and is reported as the new page number.
     */
    private void turnPage(int offset) {
        // From page "0003" with offset 1 this gives page 4.
        int page = Integer.parseInt(pageId) + offset;
        // Turning before the first or past the last page does nothing and reports nothing.
        if (page < 1 || page > pageCount()) {
            return;
        }
        // showPage reports onPageSelect, so a turn here gives onPageSelect and then onPageNum.
        showPage(documentModule.getDocID(), LoadImageUtils.getPageId(page));
        if (onPagerNumListener != null) {
            onPagerNumListener.onPageNum(documentModule.getDocID(), page);
        }
    }

    @Override
    public void showPage(String docId, String pageId) {
        this.pageId = pageId;
        doodleView.bind(docId, pageId);
        // The counter shows the number without its leading zeros: "0003" becomes "3".
        pageCountView.updateCurrPageNum("" + Integer.parseInt(pageId));
        webView.evaluateJavascript("gotoPage(" + Integer.parseInt(pageId) + ")", null);
        if (onPagerSelectListener != null) {
            onPagerSelectListener.onPageSelect(docId, pageId);
        }
    }

    @Override
    public void showPage(String docId, float pos) {
        // Maps a fraction to a page: with 5 pages, pos 0.5 gives (int) 2.5 = 2, so page 3; pos 1.0
        // gives 5, capped at 4, so page 5.
        showPage(docId, LoadImageUtils.getPageId(1 + Math.min(pageCount() - 1, (int) (pos * pageCount()))));
    }

    @Override
    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        this.onPagerSelectListener = onPagerSelectListener;
    }

    @Override
    public void setOnPagerNumListener(OnPagerNumListener onPagerNumListener) {
        this.onPagerNumListener = onPagerNumListener;
    }

    @Override
    public void setViewClickListener(OnViewClickListener onViewClickListener) {
        doodleView.setOnViewClickListener(onViewClickListener);
    }

    @Override
    public void showLaserPen(PointInfo pointInfo) {
        // Only the page id is compared; a pointer on any other page is not shown.
        if (pageId.equals(pointInfo.getPagerId())) {
            doodleView.showLaser(pointInfo);
        }
    }

    @Override
    protected void refresh(String docId, String pageId) {
        // Only one page is shown at a time, so the whole drawing surface is redrawn for any page.
        doodleView.invalidate();
    }

    @Override
    public void setDrawPointListener(DrawPointListener drawPointListener) {
        doodleView.setDrawPointListener(drawPointListener);
    }

    public interface OnWebViewLoadStateListener {
        void onFinished(WebViewBoardView webViewBoardView);
    }

    /**
     * A deferred call to the listener, run by JsBridge.post once on the main thread.
     */
    private interface JsCall {
        void call(WebViewJsListener listener);
    }

    /**
     * The courseware calls in on a background thread: each call is handed on on the main thread.
     */
    private class JsBridge {
        /**
         * The listener is read when the task runs on the main thread, so calls made while none is
         * set are dropped.
         */
        private void post(final JsCall call) {
            WebViewBoardView.this.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewJsListener != null) {
                        call.call(webViewJsListener);
                    }
                }
            });
        }

        @JavascriptInterface
        public void stepChange(final int step) {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    // pageId is read when the task runs, so it is the page shown then, not at the
                    // moment of the courseware's call.
                    listener.stepChange(documentModule.getDocID(), pageId, step);
                }
            });
        }

        @JavascriptInterface
        public void getPptviewSize(final int w, final int h) {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.getPptviewSize(w, h);
                }
            });
        }

        @JavascriptInterface
        public void getPptFrameSize(final int w, final int h) {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.getPptFrameSize(w, h);
                }
            });
        }

        @JavascriptInterface
        public void presentationStateStart() {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.presentationStateStart();
                }
            });
        }

        @JavascriptInterface
        public void presentationStateStopped() {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.presentationStateStopped();
                }
            });
        }

        @JavascriptInterface
        public void presentationStateSuspect() {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.presentationStateSuspect();
                }
            });
        }

        @JavascriptInterface
        public void curSlideIndex(final int index, final int total) {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.curSlideIndex(index, total);
                }
            });
        }

        @JavascriptInterface
        public void playbackComplete() {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.playbackComplete();
                }
            });
        }

        @JavascriptInterface
        public void dom_cordinate_of_click(final double x, final double y) {
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.dom_cordinate_of_click(documentModule.getDocID(), pageId, x, y);
                }
            });
        }

        @JavascriptInterface
        public void turnPage(final int offset) {
            // The page is turned here first, reporting through the page listeners, and then the
            // offset is passed to the WebViewJsListener; both are posted, so they run on the main
            // thread in that order.
            WebViewBoardView.this.post(new Runnable() {
                @Override
                public void run() {
                    WebViewBoardView.this.turnPage(offset);
                }
            });
            post(new JsCall() {
                @Override
                public void call(WebViewJsListener listener) {
                    listener.turnPage(offset);
                }
            });
        }
    }
}
