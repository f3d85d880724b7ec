/*
 * Hosts a shared whiteboard: it fetches server lines, connects a BoardProtoConnect and turns its
 * callbacks into changes to drag-and-scale windows keyed by docId, posting view work to the main
 * thread. A document is registered by addDoc or onAddBoard, then opened by addDialogWinForRemote
 * as a WhiteBoardView or WebViewBoardView tracked in dialogBeanListManager. Local strokes, moves,
 * clicks and slide steps travel back out through the connection. curDocId and curPageId follow the
 * last remotely shown page and drive the page methods, while curCanDrawType and pptClickEnanle set
 * new windows' state and the click overlay. Sending needs boardProtoConnect, created in
 * enterKooLiveClass, normally reached through initWB.
 */
package com.dramevel.kooclassandroidboardsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramevel.kooclassandroidboardproto.BoardProtoConnect;
import com.dramevel.kooclassandroidboardproto.BoardProtoConnectBuilder;
import com.dramevel.kooclassandroidboardproto.inter.OnBoardProtoMsgListener;
import com.dramevel.kooclassandroidboardsdk.bean.DialogBean;
import com.dramevel.kooclassandroidboardsdk.format.DataFormToJsonUtils;
import com.dramevel.kooclassandroidboardsdk.format.DataFormatToModeUtils;
import com.dramevel.kooclassandroidboardsdk.format.JsonUtils;
import com.dramevel.kooclassandroidboardsdk.http.HttpReqUtils;
import com.dramevel.kooclassandroidboardsdk.inter.MyOnViewClickListener;
import com.dramevel.kooclassandroidboardsdk.utils.LineWidthUtils;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.menu.Menu;
import com.dramevel.kooclassandroidcommonmodule.utils.VersionUtils;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DrawPointListener;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.TextInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DocPage;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragAnimatorListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragChildViewInter;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragFrameListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DrawDataListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.WebViewJsListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.data.PublicData;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.dragsale.DragScaleViewHelper;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.module.DocumentModule;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.mediaplay.MediaPlayView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.webview.WebViewBoardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roommsg.Room;

/**
 * Every constructor ends in initView, so the inflated children, the drag helper and the menu
 * listeners exist before any public setter or remote call can reach them.
 */
public class KooClassBoardSDKView extends RelativeLayout {


    /**
     * Bound to the main looper, so every Runnable posted from a connection, HTTP or layout
     * callback touches views on the UI thread.
     */
    private Handler mainHandle = new Handler(Looper.getMainLooper());
    /**
     * Set once, on the first reported layout change, so onWBInited fires at most once for the life
     * of this view; nothing resets it.
     */
    private boolean isWBInited = false;
    /**
     * Holds the open windows by docId. Its get, getView, getDrawView and getDocPageView lookups
     * are checked for null by the remote handlers, so an event for a docId with no window is
     * dropped.
     */
    private DialogBeanListManager dialogBeanListManager = new DialogBeanListManager();
    private RelativeLayout dialogView;
    /**
     * Holds document metadata by docId. addDialogWinForRemote returns at once for a docId missing
     * here, and cleanData swaps in a fresh empty manager.
     */
    private DocumentModuleListManager documentModuleListManager = new DocumentModuleListManager();
    private Menu menuView;
    /**
     * Colour handed to each new window by setCurStatus; onColorChoose updates it together with the
     * open windows.
     */
    private int curColor = Color.RED;
    /**
     * Passed to setStuState of each new window. The menu, the slide-click button and the two
     * WbNotify methods write 1001, 1002, 1004 or 1005 here, and updateForClickView reads it.
     */
    private int curCanDrawType = 1004;
    /**
     * Mirrored in pptClickBtn's selected state; the button toggles it and WbNotifyUserClickRq sets
     * it from the server.
     */
    private boolean pptClickEnanle = true;
    private AppCompatButton pptClickBtn;
    /**
     * Milliseconds by which onDrawShape, onAddWBPageBC and onPageToXBC postpone their UI work; 0
     * runs the work on the next main-loop pass.
     */
    public int delayTime = 0;
    /**
     * "0000" is the docId addDialogWinForRemote opens as the main board. These two fields are
     * rewritten by onShowBoardPage and onPageToXBC and read by addWhitePage, prePage, nexPage and
     * clearShape.
     */
    private String curDocId = "0000";
    private String curPageId = "0001";
    private DragScaleViewHelper dragScaleViewHelper;
    /**
     * Next tag for addDialogWin; the first local media window is tagged "0", the next "1", and so
     * on.
     */
    private int tagIndex = 0;

    /**
     * Set by setOnKooClassBoardSDKListener. The layout listener and the click handlers check it
     * for null, but connectResult calls it without a check, so it must be set before the
     * connection answers.
     */
    private OnKooClassBoardSDKListener onKooClassBoardSDKListener;
    private BoardProtoConnect boardProtoConnect;
    private String userName;
    /**
     * Overlay that updateForClickView shows or hides; a tap on it goes to
     * onKooClassBoardSDKListener.onClick.
     */
    private RelativeLayout forClickll;
    /**
     * Receives clicks and drawing starts from inside board windows, unlike
     * onKooClassBoardSDKListener, which gets overlay and listenerViewClick clicks.
     */
    private MyOnViewClickListener myOnViewClickListener;

    public KooClassBoardSDKView(Context context) {
        super(context);
        initView(context);
    }

    public KooClassBoardSDKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KooClassBoardSDKView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    //提供外界设置并调整大小
    public void setCenterW(int w) {
        // updateDialogView applies the new width to dialogView right away; only the width changes,
        // the height stays as laid out.
        centerW = w;
        updateDialogView();
    }

    /**
     * Null until initWB's server-list request succeeds; enterKooLiveClass and onGetNewAddress both
     * read it.
     */
    public LinesManager linesManager;

    private void initView(Context context) {
        // Inflates into this layout, so the findViewById calls below find children of this view;
        // each id must exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.stu_view_kooclasss_board, this);
        forClickll = findViewById(R.id.forClickll);
        pptClickBtn = findViewById(R.id.clickPPTBtn);
        // The button's selected look starts from pptClickEnanle, and every later change to the
        // flag sets it again.
        pptClickBtn.setSelected(pptClickEnanle);
        menuView = findViewById(R.id.menu);
        dialogView = findViewById(R.id.dialog_view);
        // All board windows become children of dialogView through this helper and are addressed by
        // a string tag; remote windows use their docId as the tag.
        dragScaleViewHelper = new DragScaleViewHelper(getContext(), dialogView);
        dragScaleViewHelper.setSpeed(.9f);
        // The board area's place (x, y, width, height) goes to the listener whenever it changes;
        // the first one marks the board inited.
        dialogView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, final int l, final int t, final int r, final int b, int ol, int ot, int or, int ob) {
                // Returns when no listener is set yet or when the bounds are the same as before,
                // so a relayout in place reports nothing; a change that happens before a listener
                // is set is not reported later.
                if (onKooClassBoardSDKListener == null || (l == ol && t == ot && r == or && b == ob)) {
                    return;
                }
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isWBInited) {
                            isWBInited = true;
                            onKooClassBoardSDKListener.onWBInited();
                        }
                        // Width and height come from the edges: l=0, t=40, r=1080, b=760 reports
                        // onWbSize(0, 40, 1080, 720).
                        onKooClassBoardSDKListener.onWbSize(l, t, r - l, b - t);
                    }
                });
            }
        });

        // Drag and animation events from the helper are received and ignored here; remote calls
        // move windows through setViewChangeAnimator instead.
        dragScaleViewHelper.setDragFrameListener(new DragFrameListener() {
            @Override
            public void dragMovingStart(final String tag, double x, double y, double w, double h) {
            }

            @Override
            public void dragMoving(String tag, double x, double y, double w, double h) {
            }

            @Override
            public void dragMoveEnd(String tag, double x, double y, double w, double h) {
            }
        });

        dragScaleViewHelper.setAnimatorListener(new DragAnimatorListener() {
            @Override
            public void onAnimatorEnd(String tag, boolean isTop) {
            }
        });


        // Both calls need menuView and the buttons found above, so they run last.
        initEvent();
        setBoardParams();
    }

    /**
     * Replaces any earlier listener; pass it before the layout's first change so onWBInited is not
     * missed.
     */
    public void setOnKooClassBoardSDKListener(OnKooClassBoardSDKListener onKooClassBoardSDKListener) {
        this.onKooClassBoardSDKListener = onKooClassBoardSDKListener;
    }

    /**
     * Asks the server for the stored shapes of one page; the reply arrives in onPageShapesRs.
     * Needs boardProtoConnect, so it is only reachable after enterKooLiveClass.
     */
    private void requestPageShapes(String docId, String pageId) {
        boardProtoConnect.pageShapesRq(docId, pageId);
    }

    /**
     * Stores roomtype in DataFormatToModeUtils before any message is parsed, then loads the server
     * list through the given proxy. Success builds linesManager and connects; failure only shows a
     * toast, with no retry.
     */
    public void initWB(final KooClassBoardParams params) {

        DataFormatToModeUtils.roomtype = params.roomtype;
        CommonApiUtils.reqRoomServerList(params.proxy, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object object) {
                // The result is cast unchecked to List<Line>; enterKooLiveClass runs directly in
                // this callback rather than through mainHandle.
                linesManager = new LinesManager();
                linesManager.setLineList((List<Line>) object);
                enterKooLiveClass(params);
            }

            @Override
            public void onError(int errorCode, String msg) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "获取白板服务器失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });


    }

    /**
     * The line chosen at connect time and returned by getLine; addresses handed out later by
     * onGetNewAddress do not change it.
     */
    private Line curLine;

    /**
     * Needs linesManager set. Long.parseLong throws NumberFormatException for a non-numeric
     * userId, before any connection is made. The listener is attached before connect() at the end,
     * so no callback precedes it.
     */
    public void enterKooLiveClass(final KooClassBoardParams params) {
        curLine = linesManager.getSerLine();
        // devType joins "android|" with the app's package name; type 0 matches the
        // PublicData.USER_TYPE of 0 set below.
        boardProtoConnect = BoardProtoConnectBuilder.newBuilder()
                .ip(curLine.getIp())
                .port(curLine.getPort())
                .devType("android|" + VersionUtils.getPackageName(getContext()))
                .name(params.name)
                .params(params.params)
                .slave(false)
                .srcType(3)
                .type(0)
                .userId(Long.parseLong(params.userId))
                .build();

        // These static PublicData fields are shared with the whiteboard view classes, so they are
        // filled before any window can be created.
        PublicData.USER_ID = params.userId;
        PublicData.USER_NAME = params.name;
        PublicData.USER_TYPE = 0;
        userName = params.name;
        boardProtoConnect.setOnBoardProtoMsgListener(new OnBoardProtoMsgListener() {
            // A result of 0 counts as entry success; any other code is passed on as a decimal
            // string with the server's describe text, e.g. 3 becomes "3".
            @Override
            public void connectResult(final long result, final long proxyId, final String describe) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        String message = "ProtoConnectClient connectResult:" + result + " " + proxyId + " " + describe;
                        if (result == 0) {
                            onKooClassBoardSDKListener.onEnterKooClassSuccess();
                        } else {
                            onKooClassBoardSDKListener.onEnterKooClassError(result + "", describe);
                        }
                        KLog.d(message);
                    }
                });
            }

            @Override
            public void soureOpRs(long result) {
                KLog.d("soureOpRs :" + result);
            }

            @Override
            public void userInNotify(long userId, int userType, String userName) {
                KLog.d("userInNotify userType:" + userId + " userType:" + userType + " userName:" + userName);
            }

            @Override
            public void userOutNotify(long userId) {
                KLog.d("userOutNotify:" + userId);
            }

            @Override
            public void slaveCountRs(long count) {
                KLog.d("slaveCountRs:" + count);
            }

            // A connection error closes every registered document window through cleanData; the
            // connection itself is not released here.
            @Override
            public void onError(Exception e) {
                KLog.d("onError:" + e.getMessage());
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        cleanData();
                    }
                });
            }

            // Hands the connection the next server address from linesManager; its order comes from
            // LinesManager.getNextLine.
            @Override
            public IPPort onGetNewAddress() {
                Line line = linesManager.getNextLine();
                return new IPPort(line.getIp(), line.getPort());
            }

            // The work waits delayTime ms. The shape kind is read from the JSON text by
            // JsonUtils.getShapeTypeBy, not from the shapeType argument, which is only logged.
            @Override
            public void onDrawShape(final String docId, final String pageId, int shapeType, final String shapeText) {
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KLog.d("test-shape onDrawShape:" + pageId);

                        final int shapeTypeNow = JsonUtils.getShapeTypeBy(shapeText);
                        // Looked up inside the delayed Runnable, so a window closed during the
                        // delay drops the shape.
                        final DrawDataListener drawView = dialogBeanListManager.getDrawView(docId);

                        if (drawView == null) {
                            return;
                        }
                        // Routing: 11 and 12 update points in progress, 13 shows the laser pen,
                        // 101 moves and 102 scales an item, and any other kind is added as a
                        // finished shape.
                        if (shapeTypeNow != 11
                                && shapeTypeNow != 12) {
                            if (shapeTypeNow == 13) {
                                PointInfo info = DataFormatToModeUtils.toLaserPenMode(shapeText);
                                info.setDocId(docId);
                                info.setPagerId(pageId);
                                drawView.showLaserPen(info);

                            } else if (shapeTypeNow == 101) {

                                PostPointInfo postPointInfo = DataFormatToModeUtils.toMoveMode(shapeText);
                                postPointInfo.setDocId(docId);
                                postPointInfo.setPagerId(pageId);
                                drawView.moveAndScaleItem(postPointInfo);

                            } else if (shapeTypeNow == 102) {

                                PostPointInfo postPointInfo = DataFormatToModeUtils.toScaleMode(shapeText);
                                postPointInfo.setDocId(docId);
                                postPointInfo.setPagerId(pageId);
                                drawView.moveAndScaleItem(postPointInfo);

                            } else {
                                // A null result from convertJsonToModule drops the shape. addItem
                                // gets false here, while onPageShapesRs passes true for page
                                // history.
                                BaseLineInfo baseLineInfo = DataFormatToModeUtils.convertJsonToModule(shapeText);
                                if (baseLineInfo == null) {
                                    return;
                                }
                                baseLineInfo.setDocId(docId);
                                baseLineInfo.setPageid(pageId);
                                drawView.addItem(baseLineInfo, false);
                            }

                        } else {
                            //11、12 为绘制中的点数据
                            PostPointInfo postPointInfo = DataFormatToModeUtils.toDrawMode(shapeText);
                            postPointInfo.setDocId(docId);
                            postPointInfo.setPagerId(pageId);
                            drawView.updatePoint(postPointInfo);
                        }

                    }
                }, delayTime);
                KLog.d("onDrawShape docId:" + docId + " pageId:" + pageId + " shapeType:" + shapeType);
            }

            // Reply to pageShapesRq sent by requestPageShapes. Parsing runs on the callback
            // thread, and only adding the shapes is posted to the UI thread. A null list adds
            // nothing.
            @Override
            public void onPageShapesRs(final String docId, final String pageId, final String shapeText) {

                KLog.d("test-shape onPageShapesRs:" + pageId + " shapeData:" + shapeText);
                final List<BaseLineInfo> baseLineInfoList = DataFormatToModeUtils.toModeBaseShapeList(shapeText);
                if (baseLineInfoList == null) {
                    return;
                }

                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BaseLineInfo baseLineInfo : baseLineInfoList) {
                            baseLineInfo.setDocId(docId);
                            baseLineInfo.setPageid(pageId);
                            // A reply for a window closed meanwhile is dropped. Each shape is
                            // stamped with docId and pageId from the reply, not from its JSON.
                            DrawDataListener drawDataListener = dialogBeanListManager.getDrawView(docId);
                            if (drawDataListener != null) {
                                drawDataListener.addItem(baseLineInfo, true);
                            }
                        }
                    }
                });


            }


            // Registers a new whiteboard document, with pageCount pages and an empty
            // background, then opens it full size at page "0001". Registration must come first,
            // because addDialogWinForRemote ignores unknown docIds.
            @Override
            public void onAddBoard(final String docId, final int pageCount) {
                KLog.d("onAddBoard docId:" + docId + " pageCount:" + pageCount);
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DocumentModule documentModule = new DocumentModule();
                        documentModule.setBKFile("");
                        documentModule.setDocID(docId);
                        documentModule.setPageCount("" + pageCount);
                        documentModule.setDocType("doc");
                        documentModule.setWhiteBoard(true);
                        documentModuleListManager.add(documentModule);
                        // Opens at pos 0 over the full area, rectangle (0, 0, 1, 1). The hidden
                        // value 2 is not read by addDialogWinForRemote.
                        addDialogWinForRemote(docId, "0001", 0d, 0d, 0d, 1d, 1d, 2);
                    }
                });


            }

            // curDocId and curPageId change on the callback thread at once, before the posted
            // switch, so prePage and nexPage already count from the new page; with no window only
            // these fields change.
            @Override
            public void onShowBoardPage(final String docId, final String pageId) {
                KLog.d("onShowBoardPage docId:" + docId + " pageId:" + pageId);
                curDocId = docId;
                curPageId = pageId;
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DocPage docPage = dialogBeanListManager.getDocPageView(docId);
                        if (docPage != null) {
                            docPage.showPage(docId, pageId);
                        }
                    }
                });
            }

            // The page is added after delayTime ms. The docId's window is cast to WhiteBoardView,
            // and the page total it reports back is ignored.
            @Override
            public void onAddWBPageBC(final String docId) {
                KLog.d("onAddWBPageBC docId:" + docId);
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WhiteBoardView whiteBoardView = (WhiteBoardView) dialogBeanListManager.getView(docId);
                        if (whiteBoardView != null) {
                            whiteBoardView.addWhitePage(new AddWhitePageListener() {
                                @Override
                                public void whiteTotalPage(int count) {
                                }
                            });
                        }
                    }
                }, delayTime);
            }

            // Answers this client's own clear request: result 0 shows the success toast, any other
            // value the failure toast. The shapes themselves are removed in onPageClearBC.
            @Override
            public void onPageClearRs(final String docId, final String pageId, int result) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            Toast.makeText(getContext(), "清屏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "清屏失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Removes every shape of that page from the docId's window; a docId with no window is
            // ignored.
            @Override
            public void onPageClearBC(final String docId, final String pageId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawDataListener drawDataListener = dialogBeanListManager.getDrawView(docId);
                        if (drawDataListener != null) {
                            drawDataListener.deleteForPageId(docId, pageId);
                        }
                    }
                });
            }

            // The page-change result is not acted on; the posted Runnable is empty.
            @Override
            public void onPageToXRs(String docId, String pageId, int result) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            // Same as onShowBoardPage, except the view switch waits delayTime ms; the current page
            // fields still change at once.
            @Override
            public void onPageToXBC(final String docId, final String pageId, final String type) {
                curDocId = docId;
                curPageId = pageId;
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DocPage docPage = dialogBeanListManager.getDocPageView(docId);
                        if (docPage != null) {
                            docPage.showPage(docId, pageId);
                        }
                    }
                }, delayTime);
            }

            // Only records the document's metadata, on the main thread where the modules are
            // read. No window opens until docShowBC or docsShowList names this docId.
            @Override
            public void addDoc(String docId, String docPageCount, String docImagePath, String docType, String width, String height, String docName, String copyName) {
                DocumentModule documentModule = new DocumentModule();
                documentModule.setBKFile(docImagePath);
                documentModule.setDocID(docId);
                // The count stays a string; addDialogWinForRemote later parses it with
                // Integer.parseInt for static documents.
                documentModule.setPageCount("" + docPageCount);
                documentModule.setDocType(docType);
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        documentModuleListManager.add(documentModule);
                    }
                });

            }

            // hidden 1 closes the window; any other value opens it, or animates an already open
            // one to the rectangle.
            @Override
            public void docShowBC(final String docId, final String pageId, final double pos, final double x, final double y, final double w, final double h, final int hidden) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hidden == 1) {//销毁窗口

                            delDialogWinForRemote(docId);
                        } else {
                            addDialogWinForRemote(docId, pageId, pos, x, y, w, h, hidden);
                        }

                    }
                });
            }

            // Opens each listed document in order; items whose docId was never registered are
            // skipped inside addDialogWinForRemote.
            @Override
            public void docsShowList(final List<Room.DocsShowList.DocShowItem> list) {

                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Room.DocsShowList.DocShowItem docShowItem : list) {
                            addDialogWinForRemote(docShowItem.getDocId(), docShowItem.getPageId(), docShowItem.getPos(), docShowItem.getX(), docShowItem.getY(), docShowItem.getW(), docShowItem.getH(), 1);
                        }
                    }
                });

            }

            // Goes straight to the helper's animator with the new fractional rectangle; nothing
            // checks that a window is open.
            @Override
            public void docMove(final String docId, double x, double y, double w, double h) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        moveDialogwinForRemote(docId, x, y, w, h);
                    }
                });
            }

            // isFull == 1 fills the area as (0, 0, 1, 1). The rectangle values are fractions of
            // the area, where 1 means full width or height. pageId and pos are not used.
            @Override
            public void docFullScreenBC(final String docId, String pageId, double pos, final double x, final double y, final double w, final double h, final int isFull) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFull == 1) {
                            moveDialogwinForRemote(docId, 0d, 0d, 1d, 1d);
                        } else {
                            moveDialogwinForRemote(docId, x, y, w, h);
                        }
                    }
                });
            }

            // pos is narrowed to float and used as a scroll position through showPage(docId,
            // float), not as a page id.
            @Override
            public void staticDocScrollPage(String docId, final double pos) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {

                        DocPage docPage = dialogBeanListManager.getDocPageView(docId);
                        if (docPage != null) {
                            docPage.showPage(docId, (float) pos);
                        }

                    }
                });
            }

            // Results of show and full-screen requests are not acted on.
            @Override
            public void docShowRs(String docId, long result) {

            }

            @Override
            public void docFullScreenRs(String docId, long result) {

            }

            // Raises the docId's window above its sibling windows in the helper.
            @Override
            public void miniWindowShowTop(final String docId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        dragScaleViewHelper.bringChildToFront(docId);
                    }
                });

            }

            // Removes metadata first, then the window, so a later docShowBC for this docId is
            // ignored until addDoc registers it again.
            @Override
            public void delDoc(final String docId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        documentModuleListManager.del(docId);
                        delDialogWinForRemote(docId);
                    }
                });
            }

            // A click for a window that is not open is dropped. An open window must be a
            // WebViewBoardView, otherwise the cast throws.
            @Override
            public void pptClickNotify(final String docId, String pageId, final double x, final double y) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogBean dialogBean = dialogBeanListManager.get(docId);
                        if (dialogBean != null) {
                            ((WebViewBoardView) dialogBean.getObject()).uiTellJsClickDom(x, y);
                        }
                    }
                });
            }

            @Override
            public void wbPageAddRs(String docId, long result) {

            }

            // Posts a second Runnable 100 ms later that fills the whole area with the window and
            // raises it above the others.
            @Override
            public void curTabWindowDoc(final String docId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        mainHandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveDialogwinForRemote(docId, 0d, 0d, 1d, 1d);
                                dragScaleViewHelper.bringChildToFront(docId);
                            }
                        }, 100);
                    }
                });

            }

            // A trailing ".png" is removed to form the background tag, so "bk1.png" becomes "bk1".
            // A window that is not open is skipped; an open one must be a WhiteBoardView.
            @Override
            public void wbBackgroudSet(String docId, final String image) {

                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        String backTag = image.replace(".png", "");
                        Log.d("wbBackgroudSet", backTag);
                        WhiteBoardView whiteBoardView = (WhiteBoardView) dialogBeanListManager.getView(docId);
                        if (whiteBoardView == null) {
                            return;
                        }
                        if (backTag != null && !backTag.equals("")) {
                            whiteBoardView.setWhiteBoardBackTag(backTag);
                        } else {
                            whiteBoardView.setWhiteBoardBackTag("");
                        }
                    }
                });

            }

            // Step "0" is ignored. When live, the window goes to the parsed step, e.g. "3" gives
            // gotoStep(3); otherwise it goes to step 1. A window still loading defers this until
            // 500 ms after it finishes.
            @Override
            public void webPlayStep(String docId, String pageId, final String step, final boolean isLive) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if ("0".equals(step)) {
                                return;
                            }

                            final WebViewBoardView webViewBoardView = (WebViewBoardView) dialogBeanListManager.getView(docId);
                            // Any failure here, such as no window for the docId or a non-numeric
                            // step, is caught and printed, so the other posted tasks keep running.
                            if (webViewBoardView.isLoading()) {
                                webViewBoardView.addOnWebViewLoadStateListener(new WebViewBoardView.OnWebViewLoadStateListener() {
                                    @Override
                                    public void onFinished(final WebViewBoardView webView) {
                                        mainHandle.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isLive) {
                                                    webView.gotoStep(Integer.parseInt(step));
                                                } else {
                                                    webView.gotoStep(1);
                                                }
                                            }
                                        }, 500);
                                    }
                                });
                            } else {
                                if (isLive) {
                                    webViewBoardView.gotoStep(Integer.parseInt(step));
                                } else {
                                    webViewBoardView.gotoStep(1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


        // Connects only after the listener and PublicData are in place.
        boardProtoConnect.connect();
    }

    /**
     * Releases the connection, then destory releases every open window through
     * dialogBeanListManager; document metadata stays.
     */
    public void exitKooLiveClass() {
        if (boardProtoConnect != null) {
            boardProtoConnect.release();
        }
        destory();
    }


    /**
     * Each part is checked for null, so this is usable on a view that never connected.
     */
    public void destory() {
        if (dialogBeanListManager != null) {
            dialogBeanListManager.release();
        }
        if (boardProtoConnect != null) {
            boardProtoConnect.release();
        }
    }

    public void pause() {
    }

    public void resume() {

    }

    public void stop() {
    }

    /**
     * onWBInited, onWbSize and the two enter results are delivered through mainHandle on the main
     * thread.
     */
    public interface OnKooClassBoardSDKListener {
        void onWBInited();

        void onEnterKooClassSuccess();

        void onEnterKooClassError(String code, String message);

        /**
         * x and y are dialogView's left and top edges in pixels; width and height are its size.
         */
        void onWbSize(float x, float y, int width, int height);

        void onClick();
    }

    /**
     * Selects the pen button and the menu's default colour, index 4, at start-up.
     */
    public void setBoardParams() {
        menuView.setPenBtnSelected(true);
        menuView.setPaintDefaultColor(4);
    }

    /**
     * Lets a caller route clicks of its own drag child view to onKooClassBoardSDKListener.onClick.
     */
    public void listenerViewClick(DragChildViewInter dragChildViewInter) {
        dragChildViewInter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onClick() {
                if (onKooClassBoardSDKListener != null) {
                    onKooClassBoardSDKListener.onClick();
                }
            }
        });
    }

    private void initEvent() {
        forClickll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onKooClassBoardSDKListener != null) {
                    onKooClassBoardSDKListener.onClick();
                }
            }
        });
        // Toggles slide clicking: on sets 1005, off sets 1004, and the new flag goes to every open
        // window. The overlay is not refreshed here; only the WbNotify methods do that.
        pptClickBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pptClickEnanle = !pptClickEnanle;
                pptClickBtn.setSelected(pptClickEnanle);
                if (pptClickEnanle){
                    curCanDrawType = 1005;
                }else {
                    curCanDrawType = 1004;
                }

                dialogBeanListManager.setCanClick(pptClickEnanle);
            }
        });
        menuView.setMenuListener(new Menu.MenuListener() {
            // Selected turns edit mode on in the open windows and sets 1002; unselected sets 1001.
            // New windows get the value through setCurStatus.
            @Override
            public void onDragBtnCilck(boolean selected) {
                dialogBeanListManager.setWBEditState(selected);
                if (selected) {
                    curCanDrawType = 1002;
                } else {
                    curCanDrawType = 1001;
                }
            }

            @Override
            public void onColorBtnClick(boolean selected) {
                // Switches the open windows to hand writing and sets 1001.
                dialogBeanListManager.setDrawType(DrawType.HAND_WRITE);
                curCanDrawType = 1001;
            }

            @Override
            public void onThickness(final int level) {
                // Maps the menu level to a pixel width with LineWidthUtils; it is sent to the open
                // windows only and is not kept for windows created later.
                int lineWidth = LineWidthUtils.convertWidthByIndex(level);
                dialogBeanListManager.setLineWidth(lineWidth);
            }

            @Override
            public void onColorChoose(int color) {
                // Kept in curColor so windows opened later draw in the same colour.
                curColor = color;
                dialogBeanListManager.setLineColor(color);
            }

            @Override
            public void onDeleBtnClick() {
                // Each shape the windows delete is sent as delete JSON with type 2, on the shape's
                // own doc and page.
                dialogBeanListManager.deleSelectPaint(new DialogBeanListManager.OnDeletePaintListener() {
                    @Override
                    public void onDeletedPaint(BaseLineInfo baseLineInfo) {
                        String content = DataFormToJsonUtils.convertDelModuleToJson(baseLineInfo);
                        boardProtoConnect.sendShapeData(baseLineInfo.getDocId(), baseLineInfo.getPageid(), 2, content);
                    }
                });
            }

            @Override
            public void onTextBtnClick() {

            }
        });
    }

    /**
     * wb must implement DocPage, DragChildViewInter and DrawDataListener, since it is cast to
     * each; a WebViewBoardView also gets a JS listener that forwards slide steps and DOM clicks.
     */
    private void initWBEvent(Object wb) {
        if (wb instanceof WebViewBoardView) {

            ((WebViewBoardView) wb).setWebViewJsListener(new WebViewJsListener() {
                @Override
                public void stepChange(String docId, String page, int step) {
                    // The step number goes out as a decimal string; peers get it in webPlayStep.
                    boardProtoConnect.pptPlayStep(docId, page, step + "");
                }

                @Override
                public void getPptviewSize(int width, int height) {

                }

                @Override
                public void getPptFrameSize(int width, int height) {

                }

                @Override
                public void presentationStateStart() {

                }

                @Override
                public void presentationStateStopped() {

                }

                @Override
                public void presentationStateSuspect() {

                }

                @Override
                public void curSlideIndex(int index, int total) {

                }

                @Override
                public void playbackComplete() {

                }

                // The click point in the slide is sent to peers, whose pptClickNotify replays it
                // with uiTellJsClickDom.
                @Override
                public void dom_cordinate_of_click(final String docId, final String page, final double pointX, final double pointY) {
                    boardProtoConnect.pptClickNotify(docId, page, pointX, pointY);
                }

                @Override
                public void turnPage(int offset) {

                }
            });
        }

        ((DocPage) wb).setOnPagerSelectListener(new OnPagerSelectListener() {
            // Page history is fetched at most once per page: setGetPaintState marks the page
            // before the request, so selecting it again finds isNeedGetPaint false.
            @Override
            public void onPageSelect(final String docId, final String pageId) {
                DrawDataListener drawDataListener = ((DrawDataListener) wb);
                if (drawDataListener.isNeedGetPaint(docId, pageId)) {
                    drawDataListener.setGetPaintState(docId, pageId);
                    requestPageShapes(docId, pageId);
                }
            }
        });


        ((DragChildViewInter) wb).setViewClickListener(new OnViewClickListener() {

            // Clicks inside a window go to myOnViewClickListener with this view, not to
            // onKooClassBoardSDKListener.
            @Override
            public void onClick() {
                KLog.d("OnViewClickListener");
                if (myOnViewClickListener != null) {
                    myOnViewClickListener.onClick(KooClassBoardSDKView.this);
                }
            }
        });

        DrawPointListener drawPointListener = new DrawPointListener() {
            // Stamps the operator name, converts the shape to JSON and maps its draw type to a
            // protocol type; -1 means no protocol type and nothing is sent. The click listener
            // still hears onDrawing first.
            @Override
            public void drawPointStart(BaseLineInfo baseLineInfo) {
                if (myOnViewClickListener != null) {
                    myOnViewClickListener.onDrawing();
                }
                KLog.d("start ---shapeId:" + baseLineInfo.getId());
                baseLineInfo.setOperatorName(userName);
                String content = DataFormToJsonUtils.convertModuleToJson(baseLineInfo);
                KLog.d("drawPointStart json:" + content);
                int type = DataFormatToModeUtils.getIntTypeByDrawType(baseLineInfo.getType());
                if (type == -1) {
                    return;
                }
                boardProtoConnect.sendShapeData(baseLineInfo.getDocId(), baseLineInfo.getPageid(), type, content);
            }

            // Points in progress go out with postPointInfo's own type, with no mapping like the
            // one in drawPointStart.
            @Override
            public void drawPoint(PostPointInfo postPointInfo) {
                KLog.d("draw ---shapeId:" + postPointInfo.getId());
                String content = DataFormToJsonUtils.toDrawIngJson(postPointInfo);
                boardProtoConnect.sendShapeData(postPointInfo.getDocId(), postPointInfo.getPagerId(), postPointInfo.getType(), content);

            }

            // Sends the closing JSON of a stroke under the point info's own type, like drawPoint.
            @Override
            public void drawPointEnd(PostPointInfo postPointInfo) {
                KLog.d("start ---shapeId:" + postPointInfo.getId());
                String content = DataFormToJsonUtils.toDrawEndJson(postPointInfo);
                KLog.d("drawPointEnd json:" + content);
                boardProtoConnect.sendShapeData(postPointInfo.getDocId(), postPointInfo.getPagerId(), postPointInfo.getType(), content);
            }


            // Type 102 is sent as scale JSON and 101 as move JSON, matching the 101 and 102
            // branches that receivers route in onDrawShape.
            @Override
            public void moveAndScaling(PostPointInfo postPointInfo) {
                String shapeData = null;
                if (postPointInfo.getType() == 102) {

                    shapeData = DataFormToJsonUtils.toScaleJson(postPointInfo);
                } else if (postPointInfo.getType() == 101) {
                    shapeData = DataFormToJsonUtils.toMoveJson(postPointInfo);
                }
                boardProtoConnect.sendShapeData(postPointInfo.getDocId(), postPointInfo.getPagerId(), postPointInfo.getType(), shapeData);


            }

            @Override
            public void rotateDegree(int degree) {

            }

            // Text uses the same draw-type mapping as drawPointStart, and -1 skips the send.
            @Override
            public void drawText(TextInfo textInfo) {
                String content = DataFormToJsonUtils.convertModuleToJson(textInfo);
                int type = DataFormatToModeUtils.getIntTypeByDrawType(textInfo.getType());
                if (type == -1) {
                    return;
                }
                boardProtoConnect.sendShapeData(textInfo.getDocId(), textInfo.getPageid(), type, content);
            }

        };


        ((DrawDataListener) wb).setDrawPointListener(drawPointListener);
    }


    /**
     * Only asks the server; the page appears when the onAddWBPageBC broadcast comes back.
     */
    public void addWhitePage() {
        boardProtoConnect.addWhitePage(curDocId);
    }

    public void prePage() {
        // JsonUtils.prePage derives the previous id from curPageId; null sends nothing. curPageId
        // itself changes only when the server's page broadcast returns.
        String pageId = JsonUtils.prePage(curPageId);
        if (pageId == null) {
            return;
        }
        boardProtoConnect.showPage(curDocId, pageId);
    }

    public void nexPage() {
        // Same as prePage, but with the id after curPageId from JsonUtils.nextPage.
        String pageId = JsonUtils.nextPage(curPageId);
        if (pageId == null) {
            return;
        }
        boardProtoConnect.showPage(curDocId, pageId);
    }

    /**
     * Only a request: shapes go in onPageClearBC, and the result toast comes from onPageClearRs.
     */
    public void clearShape() {
        boardProtoConnect.pageClearRq(curDocId, curPageId);
    }

    /**
     * Opens a local media window at the top-left corner, 0.4 of the area in each direction. It is
     * not put in dialogBeanListManager, so remote handlers never find it.
     */
    public void addDialogWin() {
        MediaPlayView mediaPlayView = createMediaPlay();
        String tag = (tagIndex + "");
        dragScaleViewHelper.addDragScaleWindow(mediaPlayView, tag, 0d, 0d, 0.4, 0.4);
        dragScaleViewHelper.isCanMove(tag, false);
        dragScaleViewHelper.hideTopLayout(tag);
        tagIndex++;
    }

    /**
     * x, y, w and h are fractions of the board area, so (0, 0, 1, 1) fills it. A docId must be
     * registered first; an open one is only animated, and hidden is not read. A registered
     * document that is neither main, static nor animation gets no window.
     */
    private void addDialogWinForRemote(String docId, String pageId, final double pos, final double x, final double y, final double w, final double h, int hidden) {
        final DocumentModule documentModule = documentModuleListManager.get(docId);
        if (documentModule == null) {
            return;
        }
        if (dialogBeanListManager.get(docId) != null) {//已经显示了
            dragScaleViewHelper.setViewChangeAnimator(docId, x, y, w, h);
            return;
        }

        if ("0000".equals(docId)) {///主白板
            // The main board is added to dialogBeanListManager before showPage, so callbacks
            // raised by showing the page can already find it.
            final WhiteBoardView wb = createMainWB(docId);
            dragScaleViewHelper.addDragScaleWindow(wb, docId, x, y, w, h);
            dragScaleViewHelper.isCanMove(docId, false);
            dragScaleViewHelper.hideTopLayout(docId);
            dialogBeanListManager.add(new DialogBean(docId, wb));
            // Uses 900 and 1600, the same fallback size the static path uses on error, then shows
            // the requested page.
            wb.setImageTrueSize(900, 1600);
            wb.showPage(docId, pageId);
            // History is requested here directly when isNeedGetPaint says so; unlike onPageSelect,
            // this path does not call setGetPaintState.
            if (wb.isNeedGetPaint(docId, pageId)) {
                requestPageShapes(docId, pageId);
            }
            // Main board windows always start with background tag "bk1"; wbBackgroudSet can change
            // it later.
            wb.setWhiteBoardBackTag("bk1");

        } else if (documentModule.isStatic()) {//是静态文件，比如图片，PDF,DOC等

            final WhiteBoardView wb = createWB(docId);
            dragScaleViewHelper.addDragScaleWindow(wb, docId, x, y, w, h);
            dragScaleViewHelper.isCanMove(docId, false);
            dragScaleViewHelper.hideTopLayout(docId);
            dialogBeanListManager.add(new DialogBean(docId, wb));

            // Page sizes are fetched over HTTP from the background file; Integer.parseInt throws
            // here if the stored page count is not numeric.
            HttpReqUtils.reqDocSize(docId, documentModule.getBKFile(), Integer.parseInt(documentModule.getPageCount()), new HttpReqUtils.OnHttpReqUtilsListener() {
                @Override
                public void onDocSize(Map<String, Point> pointMap) {
                    Map<String, DocumentModule.PageSize> sizeMap = new HashMap<>();

                    for (String key : pointMap.keySet()) {
                        Point point = pointMap.get(key);
                        DocumentModule.PageSize size = documentModule.new PageSize(point.x, point.y);
                        // Keys join docId and page key with no separator, e.g. docId "d1" and key
                        // "0001" give "d10001".
                        sizeMap.put(docId + key, size);
                    }
                    documentModule.setPageSizeMap(sizeMap);
                }

                @Override
                public void onOneSize(int width, int height) {
                    // Passes height before width. The page at pos is shown after 1 s and again 1.5
                    // s later, 2.5 s after the size arrives.
                    wb.setImageTrueSize(height, width);
                    mainHandle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wb.showPage(docId, (float) pos);
                            mainHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    wb.showPage(docId, (float) pos);
                                }
                            }, 1500);

                        }
                    }, 1000);
                }

                @Override
                public void onError() {
                    // When the size request fails, the window falls back to 900 and 1600, shows
                    // position 0 at once, then moves to pos after 1 s.
                    wb.setImageTrueSize(900, 1600);
                    wb.showPage(docId, 0f);
                    mainHandle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wb.showPage(docId, (float) pos);
                        }
                    }, 1000);
                }
            });


        } else if (documentModule.isAnimation()) {//是动画或视频
            // Changes the module's background path from "xxxx.png" to "index.html" before
            // createAnimationWB reads it; on a later open the text no longer holds "xxxx.png" and
            // stays as it is.
            documentModule.setBKFile(documentModule.getBKFile().replace("xxxx.png", "index.html"));
            final WebViewBoardView animationWB = createAnimationWB(docId, pageId);
            dragScaleViewHelper.addDragScaleWindow(animationWB, docId, x, y, w, h);
            animationWB.setImageTrueSize(900, 1600);
            dragScaleViewHelper.isCanMove(docId, false);
            dragScaleViewHelper.hideTopLayout(docId);
            dialogBeanListManager.add(new DialogBean(docId, animationWB));


        }
    }


    /**
     * Removes the window from the helper first, then its entry; no metadata changes.
     */
    private void delDialogWinForRemote(String docid) {
        dragScaleViewHelper.removeDragScaleWindow(docid);
        dialogBeanListManager.remove(docid);
    }

    private void moveDialogwinForRemote(final String docid, final double x, final double y, final double w, final double h) {
        dragScaleViewHelper.setViewChangeAnimator(docid, x, y, w, h);
    }

    /**
     * View type 1 for document windows. State is applied before the document, and event wiring
     * comes last.
     */
    private WhiteBoardView createWB(final String docId) {
        DocumentModule documentModule = documentModuleListManager.get(docId);
        WhiteBoardView wb = new WhiteBoardView(getContext());
        wb.setViewType(1);
        setCurStatus(wb);
        wb.addDocument(documentModule);
        initWBEvent(wb);

        wb.isShowPageUpView(false);
        return wb;
    }

    /**
     * Like createWB but with view type 0 and no border, used only for docId "0000".
     */
    private WhiteBoardView createMainWB(final String docId) {
        DocumentModule documentModule = documentModuleListManager.get(docId);
        WhiteBoardView wb = new WhiteBoardView(getContext());
        wb.setViewType(0);
        wb.setNoBorder();
        setCurStatus(wb);
        wb.addDocument(documentModule);
        wb.isShowPageUpView(false);
        initWBEvent(wb);
        return wb;
    }


    /**
     * Listeners are attached only after the web content finishes loading: a page listener at once,
     * then 100 ms later the page is shown and initWBEvent wires steps, clicks and drawing, so
     * nothing is forwarded before load ends.
     */
    private WebViewBoardView createAnimationWB(final String docId, final String pageId) {
        DocumentModule documentModule = documentModuleListManager.get(docId);
        WebViewBoardView wb = new WebViewBoardView(getContext(), documentModule, new WebViewBoardView.OnWebViewLoadStateListener() {
            @Override
            public void onFinished(final WebViewBoardView webView) {
                webView.setOnPagerSelectListener(new OnPagerSelectListener() {
                    @Override
                    public void onPageSelect(final String docId, final String pageId) {
                        DrawDataListener drawDataListener = webView;

                        if (drawDataListener.isNeedGetPaint(docId, pageId)) {
                            drawDataListener.setGetPaintState(docId, pageId);
                            requestPageShapes(docId, pageId);
                        }
                    }

                });
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setOnPagerSelectListener(new OnPagerSelectListener() {
                            @Override
                            public void onPageSelect(final String docId, final String pageId) {
                                DrawDataListener drawDataListener = webView;
                                if (drawDataListener.isNeedGetPaint(docId, pageId)) {
                                    drawDataListener.setGetPaintState(docId, pageId);
                                    requestPageShapes(docId, pageId);
                                }
                            }
                        });
                        webView.showPage(docId, pageId);
                        initWBEvent(webView);
                    }
                }, 100);

            }
        });
        setCurStatus(wb);
        wb.isShowPageUpView(false);
        return wb;
    }

    /**
     * Gives a new window the current colour and state with hand writing; line width is not applied
     * here.
     */
    private void setCurStatus(DrawDataListener dataListener) {
        dataListener.setDrawType(DrawType.HAND_WRITE);
        dataListener.setLineColor(curColor);
        dataListener.setStuState(curCanDrawType);
    }

    /**
     * Builds a player for a fixed video address passed through HostSetting.url and starts it from
     * position 0.
     */
    private MediaPlayView createMediaPlay() {
        MediaPlayView videoView = new MediaPlayView(getContext());
        videoView.setPlayUrl(HostSetting.url("http://10.155.31.99:8070/presentation/data/video1.mp4"));
        videoView.startPlay(0);

        return videoView;
    }

    /**
     * true shows the button, sets 1005 and enables clicks in the windows. false hides it; at 1001
     * the windows are left alone, otherwise 1004 is set and clicks are disabled. E.g. at 1001,
     * false leaves the overlay hidden because the type is not 1004.
     */
    public void WbNotifyUserClickRq(boolean canClick) {
        boolean needUpdate = true;
        if (canClick) {
            pptClickEnanle = true;
            pptClickBtn.setVisibility(VISIBLE);
            curCanDrawType = 1005;
        } else {
            pptClickEnanle = false;
            pptClickBtn.setVisibility(GONE);
            if (curCanDrawType==1001){
                needUpdate = false;
            } else {
                curCanDrawType = 1004;
            }

        }
        pptClickBtn.setSelected(pptClickEnanle);

        if (needUpdate){
            dialogBeanListManager.setCanClick(canClick);
        }

        updateForClickView();
    }

    /**
     * Only shows or hides the menu; the drawing state is unchanged.
     */
    public void isShowTools(boolean isShow) {
        if (isShow) {
            menuView.setVisibility(VISIBLE);
        } else {
            menuView.setVisibility(GONE);
        }
    }

    /**
     * true sets 1001, shows the menu with the pen selected and turns edit mode off. false makes
     * the menu INVISIBLE, so it keeps its space, and unless slide clicks are on (1005) it sets
     * 1004 and disables every window.
     */
    public void WbNotifyUserInteractiveRq(boolean canInterant) {
        if (canInterant) {
            curCanDrawType = 1001;
            menuView.setVisibility(VISIBLE);
            menuView.setPenBtnSelected(true);
            dialogBeanListManager.setWBEditState(false);
        } else {
            menuView.setVisibility(INVISIBLE);
            if (curCanDrawType != 1005) {
                curCanDrawType = 1004;
                dialogBeanListManager.setCanNotAll();
            }
        }

        updateForClickView();
    }

    /**
     * The overlay shows only at 1004 with slide clicks off, e.g. after WbNotifyUserClickRq(false)
     * and WbNotifyUserInteractiveRq(false), catching taps for onKooClassBoardSDKListener.onClick.
     */
    private void updateForClickView() {
        if (curCanDrawType==1004&&!pptClickEnanle){
            forClickll.setVisibility(VISIBLE);
        }else {
            forClickll.setVisibility(GONE);
        }
    }

    private void updateDialogView() {
        // The cast needs dialogView's parent to use RelativeLayout.LayoutParams; only the width
        // takes centerW.
        LayoutParams layoutParams = (LayoutParams) dialogView.getLayoutParams();
        layoutParams.width = centerW;
        dialogView.setLayoutParams(layoutParams);
    }

    public void setMyOnViewClickListener(MyOnViewClickListener myOnViewClickListener) {
        this.myOnViewClickListener = myOnViewClickListener;
    }

    /**
     * 0 until setCenterW is called.
     */
    private int centerW;

    public Line getLine() {
        return curLine;
    }

    /**
     * Closes the window of every registered document, then drops all metadata, so later docShowBC
     * calls need new addDoc registrations. Windows from addDialogWin are not touched.
     */
    public void cleanData() {
        List<DocumentModule> list = documentModuleListManager.getDocumentModuleList();
        for (DocumentModule documentModule : list) {
            delDialogWinForRemote(documentModule.getDocID());
        }
        if (documentModuleListManager != null) {
            documentModuleListManager = new DocumentModuleListManager();
        }
    }
}
