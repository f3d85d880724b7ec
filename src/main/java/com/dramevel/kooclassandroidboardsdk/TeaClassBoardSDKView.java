/*
 * A RelativeLayout that hosts a shared classroom board. initWB fetches a server list, picks a line
 * and connects a BoardProtoConnect. Incoming protocol callbacks are posted onto the main-thread
 * handler, where they register documents, open, move, raise or remove draggable windows through
 * DragScaleViewHelper, and replay shapes into those windows. Local drawing, dragging, page turns,
 * slide clicks and tool-bar choices go back out as protocol requests. Two managers hold the shared
 * state: documentModuleListManager for known documents and dialogBeanListManager for open windows.
 * A document must be registered before a window can open for it.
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
import com.dramevel.kooclassandroidboardsdk.doclist.DocItem;
import com.dramevel.kooclassandroidboardsdk.doclist.DocListView;
import com.dramevel.kooclassandroidboardsdk.format.DataFormToJsonUtils;
import com.dramevel.kooclassandroidboardsdk.format.DataFormatToModeUtils;
import com.dramevel.kooclassandroidboardsdk.format.JsonUtils;
import com.dramevel.kooclassandroidboardsdk.http.HttpReqUtils;
import com.dramevel.kooclassandroidboardsdk.inter.MyOnViewClickListener;
import com.dramevel.kooclassandroidboardsdk.utils.LineWidthUtils;
import com.dramevel.kooclassandroidboardsdk.view.ScrollToolsView;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.menu.Menu;
import com.dramevel.kooclassandroidcommonmodule.utils.DensityUtil;
import com.dramevel.kooclassandroidcommonmodule.utils.VersionUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.dimen.DimenUtil;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DrawPointListener;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.TextInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.AddWBListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DocPage;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragAnimatorListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragChildViewInter;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragFrameListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DrawDataListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.WebViewJsListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.data.PublicData;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.dragsale.DragScaleViewHelper;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.module.DocumentModule;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.mediaplay.MediaPlayView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.webview.WebViewBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.LoadImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roommsg.Room;

public class TeaClassBoardSDKView extends RelativeLayout {
    /**
     * Owns the draggable, scalable child windows inside dialogView, keyed by document tag. Every
     * window add, move, removal and bring-to-front in this class goes through it.
     */
    private DragScaleViewHelper dragScaleViewHelper;
    private Menu menuView;
    private ScrollToolsView scrollToolsView;
    /**
     * Assigned only in enterKooLiveClass, so every method that sends a request relies on initWB
     * having reached a successful server-list fetch first.
     */
    private BoardProtoConnect boardProtoConnect;
    private Line curLine;
    /**
     * Protocol and HTTP callbacks hop onto the main looper through this handler before they touch
     * views or either manager. Both managers are therefore only changed on the main thread.
     */
    private Handler mainHandle = new Handler(Looper.getMainLooper());
    private RelativeLayout dialogView;
    private DocListView docListView;
    private OnKooClassBoardSDKListener onKooClassBoardSDKListener;
    private AppCompatButton pptClickBtn;
    /**
     * Set on the first layout change of dialogView that has a listener present, so onWBInited
     * fires at most once per view instance.
     */
    private boolean isWBInited = false;

    /**
     * One DialogBean per open window, keyed by document id. It also fans tool changes (color,
     * width, draw type, state) out to every open window at once.
     */
    private DialogBeanListManager dialogBeanListManager = new DialogBeanListManager();
    private MyOnViewClickListener myOnViewClickListener;
    /**
     * Documents this view knows about. addDialogWinForRemote and the create methods read modules
     * from here. cleanData swaps it for a fresh empty manager.
     */
    private DocumentModuleListManager documentModuleListManager = new DocumentModuleListManager();
    /**
     * Width in pixels given to dialogView by updateDialogView.
     */
    private int centerW;
    private OnDocListListener onDocListListener;
    /**
     * Kept so that choosing the pen button again restores the last pen color. setCurStatus also
     * gives every new window this color.
     */
    private int curColor = Color.RED;
    /**
     * Text color, kept apart from curColor so the pen and text tools each restore their own last
     * choice.
     */
    private int curTextColor = Color.RED;
    private String userName;

    /**
     * Last tool-state code picked on the tool bar. addDialogWinForRemote hands it to the manager
     * for each new window. It starts at 1003, the same value onPPTClick sets.
     */
    private int curCanDrawType = 1003;
    /**
     * Toggled by pptClickBtn, which starts hidden. The toggle picks between state codes 1005 and
     * 1004 and switches click handling on all windows.
     */
    private boolean pptClickEnanle = true;
    /**
     * When true, addDoc also opens each newly added document through showDocView.
     */
    public boolean isSelectDoc = false;
    public LinesManager linesManager;
    /**
     * Copied from params in initWB. It picks srcType 3 instead of 0 for the connection and changes
     * the tool-bar layout in updateToolsView.
     */
    private boolean isMutiWB = false;
    private final double defalutSize = 1.0;
    public TeaClassBoardSDKView(Context context) {
        super(context);
        initView(context);
    }

    public TeaClassBoardSDKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TeaClassBoardSDKView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Delay in milliseconds for onDrawShape, onAddWBPageBC and onPageToXBC work on the main
     * thread. At 0 they still run only on a later turn of the looper, not inline.
     */
    public int delayTime = 0;

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setOnDocListListener(OnDocListListener onDocListListener) {
        this.onDocListListener = onDocListListener;
    }

    /**
     * Resizes the board area at once, because dialogView is already inflated by initView. Only the
     * width changes; height and rules stay as laid out.
     */
    public void setCenterW(int centerW) {
        this.centerW = centerW;
        updateDialogView();
    }

    /**
     * The order matters. Inflation must come first so findViewById finds the children, and
     * DragScaleViewHelper needs dialogView. initEvent attaches listeners to the tool bar, button
     * and doc list, so it must run after they are found. setBoardParams and updateToolsView only
     * adjust views that already exist.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_kooclasss_board, this);
        pptClickBtn = findViewById(R.id.clickPPTBtn);
        pptClickBtn.setSelected(pptClickEnanle);
        pptClickBtn.setVisibility(View.GONE);
        menuView = findViewById(R.id.menu);
        menuView.setVisibility(View.INVISIBLE);
        scrollToolsView = findViewById(R.id.scrolltools_view);
        dialogView = findViewById(R.id.dialog_view);
        dragScaleViewHelper = new DragScaleViewHelper(getContext(), dialogView);
        dragScaleViewHelper.setSpeed(0.9f);
        // The board area's place (x, y, width, height) goes to the listener whenever it changes;
        // the first one marks the board inited.
        dialogView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, final int l, final int t, final int r, final int b, int ol, int ot, int or, int ob) {
                // Skips relayouts whose bounds did not change. If no listener is set yet, nothing
                // is recorded, so a listener set later still gets onWBInited on the next real
                // change.
                if (onKooClassBoardSDKListener == null || (l == ol && t == ot && r == or && b == ob)) {
                    return;
                }
                // The report is posted so the listener runs after the current layout pass.
                // Example: l=0, t=0, r=1200, b=800 gives onWbSize(0, 0, 1200, 800).
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isWBInited) {
                            isWBInited = true;
                            onKooClassBoardSDKListener.onWBInited();
                        }
                        onKooClassBoardSDKListener.onWbSize(l, t, r - l, b - t);
                    }
                });
            }
        });
        // All three drag phases send the same docMove with the window's current rectangle, so
        // other clients follow the drag live. The rectangle uses the same scale as
        // moveDialogwinForRemote, where 0,0,1,1 is the full-window position.
        dragScaleViewHelper.setDragFrameListener(
                new DragFrameListener() {
                    @Override
                    public void dragMovingStart(String tag, double x, double y, double w, double h) {
                        KLog.d("dragMoving tag + x=" + x + " y=" + y + " w=" + w + " h=" + h);
                        boardProtoConnect.docMove(tag, x, y, w, h);
                    }

                    @Override
                    public void dragMoving(String tag, double x, double y, double w, double h) {
                        KLog.d("dragMoving tag + x=" + x + " y=" + y + " w=" + w + " h=" + h);
                        boardProtoConnect.docMove(tag, x, y, w, h);
                    }

                    @Override
                    public void dragMoveEnd(String tag, double x, double y, double w, double h) {
                        KLog.d("dragMoving tag + x=" + x + " y=" + y + " w=" + w + " h=" + h);
                        boardProtoConnect.docMove(tag, x, y, w, h);
                    }
                }
        );

        dragScaleViewHelper.setAnimatorListener(new DragAnimatorListener() {
            @Override
            public void onAnimatorEnd(String tag, boolean isWhiteBoard) {
            }
        });
        // The doc list is found before initEvent so its show listener can be attached there.
        docListView = findViewById(R.id.doclist_view);
        initEvent();
        setBoardParams();
        updateToolsView();
    }

    /**
     * connectResult calls this listener without checking it for null, so set it before initWB.
     */
    public void setOnKooClassBoardSDKListener(OnKooClassBoardSDKListener onKooClassBoardSDKListener) {
        this.onKooClassBoardSDKListener = onKooClassBoardSDKListener;
    }

    /**
     * 发送一个获取白板差量的数据
     *
     * @param dialogTag
     */
    private void requestPageShapes(final String dialogTag, final String pagerID) {
        // The answer arrives in onPageShapesRs, which adds the shapes, flagged as history, to the
        // window for that document.
        boardProtoConnect.pageShapesRq(dialogTag, pagerID);
    }

    /**
     * 初始化
     */
    public void initWB(final KooClassBoardParams params) {
        // Read before updateToolsView so the tool bar matches the mode, and before
        // enterKooLiveClass reads it to choose srcType.
        isMutiWB = params.isMutiWB;
        updateToolsView();

        // The server list is fetched asynchronously. On success a LinesManager is built and the
        // connection starts. On error only a toast is shown, and boardProtoConnect stays
        // unassigned.
        CommonApiUtils.reqRoomServerList(params.proxy, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object objlist) {
                linesManager = new LinesManager();
                // Unchecked cast: the callback hands back an Object that is used here as the list
                // of server lines.
                List<Line> list = (List<Line>) objlist;
                linesManager.setLineList(list);
                enterKooLiveClass(params);
            }

            @Override
            public void onError(int code, String msg) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "获取白板服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void enterKooLiveClass(final KooClassBoardParams params) {
        // srcType goes straight to the builder: 3 in multi-board mode, 0 otherwise.
        int srcType = 0;
        if (isMutiWB) {
            srcType = 3;
        }
        // The line chosen here gives the connection its ip and port and is what getLine later
        // returns.
        curLine = linesManager.getSerLine();

        // Long.parseLong throws NumberFormatException for a non-numeric params.userId before any
        // connection exists. The device type is "android|" followed by the app package name.
        boardProtoConnect = BoardProtoConnectBuilder.newBuilder()
                .ip(curLine.getIp())
                .port(curLine.getPort())
                .devType("android|" + VersionUtils.getPackageName(getContext()))
                .name(params.name)
                .params(params.params)
                .slave(false)
                .srcType(srcType)
                .type(1)
                .userId(Long.parseLong(params.userId))
                .build();

        // PublicData fields are static, so these user values are shared with the whiteboard views
        // and overwritten by any other instance that enters a class.
        PublicData.USER_ID = params.userId;
        PublicData.USER_NAME = params.name;
        PublicData.USER_TYPE = 1;
        userName = params.name;
        // The listener must be set before connect() below, so that no early callback is missed.
        // Callbacks that touch views or managers post to mainHandle; the ones that only log run on
        // the caller's thread.
        boardProtoConnect.setOnBoardProtoMsgListener(new OnBoardProtoMsgListener() {

            @Override
            public void connectResult(final long result, final long proxyId, final String describe) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "connectResult:" + result + " " + proxyId + " " + describe;
                        // Only result 0 counts as success. Any other value is passed on as a
                        // string with the server description; for example, result 3 becomes
                        // onEnterKooClassError("3", describe).
                        if (result == 0) {
                            onKooClassBoardSDKListener.onEnterKooClassSuccess();
                        } else {
                            onKooClassBoardSDKListener.onEnterKooClassError(result + "", describe);
                        }
                        KLog.d(msg);
                    }
                });

            }

            @Override
            public void soureOpRs(long opResult) {
                KLog.d("soureOpRs :" + opResult);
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

            @Override
            public void onError(Exception ex) {
                KLog.d("onError:" + ex.getMessage());
                // On a connection error all document windows and registered modules are cleared on
                // the main thread. The connection object itself is not released here.
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        cleanData();
                    }
                });
            }

            @Override
            public void onDrawShape(final String docId, final String pageId, int shapeType, final String shapeData) {
                // The shape type is read from the JSON inside the runnable, not from the shapeType
                // argument, which is only logged. Work waits delayTime, and shapes for a document
                // with no open window are dropped.
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int drawType = JsonUtils.getShapeTypeBy(shapeData);
                        DrawDataListener drawView = dialogBeanListManager.getDrawView(docId);
                        if (drawView == null) {
                            return;
                        }
                        // Types 11 and 12 both go through toDrawMode and updatePoint. Type 13
                        // shows a laser-pen point. Type 101 moves an item and 102 scales it. Every
                        // other type is treated as a whole shape.
                        if (drawType == 11) {
                            PostPointInfo pointInfo = DataFormatToModeUtils.toDrawMode(shapeData);
                            pointInfo.setDocId(docId);
                            pointInfo.setPagerId(pageId);
                            drawView.updatePoint(pointInfo);
                        } else if (drawType == 12) {
                            PostPointInfo pointInfo = DataFormatToModeUtils.toDrawMode(shapeData);
                            pointInfo.setDocId(docId);
                            pointInfo.setPagerId(pageId);
                            drawView.updatePoint(pointInfo);
                        } else if (drawType == 13) {
                            PointInfo point = DataFormatToModeUtils.toLaserPenMode(shapeData);
                            point.setDocId(docId);
                            point.setPagerId(pageId);
                            drawView.showLaserPen(point);
                        } else if (drawType == 101) {
                            PostPointInfo postPointInfo = DataFormatToModeUtils.toMoveMode(shapeData);
                            postPointInfo.setDocId(docId);
                            postPointInfo.setPagerId(pageId);
                            drawView.moveAndScaleItem(postPointInfo);
                        } else if (drawType == 102) {
                            PostPointInfo scalePoint = DataFormatToModeUtils.toScaleMode(shapeData);
                            scalePoint.setDocId(docId);
                            scalePoint.setPagerId(pageId);
                            drawView.moveAndScaleItem(scalePoint);
                        } else {
                            // A null conversion result is dropped. Live shapes pass false to
                            // addItem, while page-history shapes in onPageShapesRs pass true.
                            BaseLineInfo baseInfo = DataFormatToModeUtils.convertJsonToModule(shapeData);
                            if (baseInfo == null) {
                                return;
                            }
                            baseInfo.setDocId(docId);
                            baseInfo.setPageid(pageId);
                            drawView.addItem(baseInfo, false);
                        }

                    }
                }, delayTime);
                KLog.d("onDrawShape docId:" + docId + " pageId:" + pageId + " shapeType:" + shapeType);
            }

            @Override
            public void onPageShapesRs(final String docId, final String pageId, String shapeData) {
                // The list is parsed on the callback's thread and only the adding is posted. A
                // null list means nothing is added.
                final List<BaseLineInfo> shapes = DataFormatToModeUtils.toModeBaseShapeList(shapeData);
                if (shapes == null) {
                    return;
                }
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // The window is looked up again for each shape, so shapes are skipped if
                        // that document's window is closed before this runs.
                        for (BaseLineInfo base : shapes) {
                            base.setDocId(docId);
                            base.setPageid(pageId);
                            DrawDataListener drawView = dialogBeanListManager.getDrawView(docId);
                            if (drawView != null) {
                                drawView.addItem(base, true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onAddBoard(final String docId, final int pages) {
                KLog.d("onAddBoard docId:" + docId + " pageCount:" + pages);
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a module for a new board: empty background, type "doc",
                        // whiteboard flag set. It is registered before addDialogWinForRemote,
                        // which returns at once for unknown documents. The window opens at page
                        // "0001", pos 0, rectangle 0,0,1,1.
                        DocumentModule documentModule = new DocumentModule();
                        documentModule.setBKFile("");
                        documentModule.setDocID(docId);
                        documentModule.setPageCount(pages + "");
                        documentModule.setDocType("doc");
                        documentModule.setWhiteBoard(true);
                        documentModuleListManager.add(documentModule);
                        addDialogWinForRemote(docId, "0001", 0, 0, 0, 1, 1, 2);
                    }
                });
            }

            @Override
            public void onShowBoardPage(final String docId, final String pageId) {
                KLog.d("onShowBoardPage docId:" + docId + " pageId:" + pageId);
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the page only if a window for the document is open. Unlike
                        // onPageToXBC, it sends no shape request.
                        DocPage docPage = dialogBeanListManager.getDocPageView(docId);
                        if (docPage != null) {
                            docPage.showPage(docId, pageId);
                        }
                    }
                });
            }

            @Override
            public void onAddWBPageBC(final String docId) {
                KLog.d("onAddWBPageBC docId:" + docId);
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Appends a page to that document's whiteboard window after delayTime. The
                        // total-page callback is left empty.
                        WhiteBoardView whiteBoardView = (WhiteBoardView) dialogBeanListManager.getView(docId);
                        if (whiteBoardView != null) {
                            whiteBoardView.addWhitePage(new AddWhitePageListener() {
                                @Override
                                public void whiteTotalPage(int page) {

                                }
                            });
                        }
                    }
                }, delayTime);
            }

            @Override
            public void onPageClearRs(String docId, String pageId, final int result) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only result 0 shows the success toast; any other value shows the failure
                        // toast. Shapes themselves are removed in onPageClearBC.
                        if (result == 0) {
                            Toast.makeText(getContext(), "清屏成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "清屏失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onPageClearBC(final String docId, final String pageId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawDataListener drawDataListener = dialogBeanListManager.getDrawView(docId);
                        if (drawDataListener != null) {
                            // Drops every shape of that page from the document's window.
                            drawDataListener.deleteForPageId(docId, pageId);
                        }
                    }
                });
            }

            @Override
            public void onPageToXRs(String docId, String pageId, int result) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onPageToXBC(String docId, final String pageId, String extra) {
                // The page switch waits delayTime, but the shape request below is sent at once on
                // this thread, so it can leave before the page is shown.
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DocPage docPage = dialogBeanListManager.getDocPageView(docId);
                        if (docPage != null) {
                            docPage.showPage(docId, pageId);
                        }
                    }
                }, delayTime);
                requestPageShapes(docId, pageId);
            }

            @Override
            public void addDoc(final String docId, final String pageCount, final String docPath, final String type, String width, String height, final String docName, String docCopyName) {
                // The module is built on the callback's thread but registered inside the post, on
                // the main thread where the managers are read.
                DocumentModule documentModule = new DocumentModule();
                documentModule.setBKFile(docPath);
                documentModule.setDocID(docId);
                documentModule.setPageCount(pageCount + "");
                documentModule.setDocType(type);
                documentModule.setDocName(docName);
                // Registered and shown on the main thread, where the modules and windows are read.
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        documentModuleListManager.add(documentModule);
                        if (onDocListListener != null) {
                            onDocListListener.addDocItem(pageCount, type, docId, docPath, docName, false);
                        }
                        // With isSelectDoc on, a new document opens full-size at once through
                        // showDocView, which sends a show request for it.
                        if (isSelectDoc) {
                            showDocView(docId, true);
                        }
                    }
                });
            }


            @Override
            public void docShowBC(final String docId, final String pageId, final double pos, final double x, final double y, final double w, final double h, final int hidden) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // hidden 1 closes the window. Any other value opens it, or animates an
                        // open one to the new rectangle. For example, hidden 0 with x 0.1 moves an
                        // open window to x 0.1.
                        if (hidden == 1) {
                            delDialogWinForRemote(docId);
                        } else {
                            addDialogWinForRemote(docId, pageId, pos, x, y, w, h, hidden);
                        }
                    }
                });
            }

            @Override
            public void docsShowList(List<Room.DocsShowList.DocShowItem> docShowItem) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Room.DocsShowList.DocShowItem item : docShowItem) {
                            // Restores each listed window and marks it shown in the doc list.
                            // addDialogWinForRemote does not read its hidden argument, so the 1
                            // passed here does not hide anything.
                            addDialogWinForRemote(item.getDocId(), item.getPageId(), item.getPos(), item.getX(), item.getY(), item.getW(), item.getH(), 1);
                            if (onDocListListener != null) {
                                onDocListListener.updateDoc(item.getDocId(), true);
                            }
                        }
                    }
                });
            }

            @Override
            public void docShowRs(final String tag, long result) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes the doc-list entry for the tag; the result code is not
                        // checked.
                        docListView.updateDoc(tag);
                    }
                });
            }

            @Override
            public void docFullScreenRs(String docId, long result) {
            }

            @Override
            public void docFullScreenBC(final String docId, String pageId, double pos, final double x, final double y, final double w, final double h, final int isFull) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // isFull 1 moves the window to 0,0,1,1. Otherwise it goes to the given
                        // rectangle. pageId and pos do not affect the window here.
                        if (isFull == 1) {
                            moveDialogwinForRemote(docId, 0, 0, 1, 1);
                        } else {
                            moveDialogwinForRemote(docId, x, y, w, h);
                        }
                    }
                });
            }

            @Override
            public void docMove(final String tag, final double x, final double y, final double w, final double h) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Remote counterpart of the local drag listener: another client's drag
                        // animates this window to the same rectangle.
                        moveDialogwinForRemote(tag, x, y, w, h);
                    }
                });
            }

            @Override
            public void staticDocScrollPage(final String docId, double percent) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DocPage docPage = dialogBeanListManager.getDocPageView(docId);
                        if (docPage != null) {
                            // The double percent is narrowed to float so the scroll-position
                            // overload of showPage is used rather than the page-id one.
                            docPage.showPage(docId, (float) percent);
                        }
                    }
                });
            }

            @Override
            public void miniWindowShowTop(final String docId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Raises the document's window above the other child windows.
                        dragScaleViewHelper.bringChildToFront(docId);
                    }
                });
            }

            @Override
            public void delDoc(final String tag) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // The module is forgotten first, then the window and its bean are removed,
                        // so isHasSelectDoc turns false for this tag.
                        documentModuleListManager.del(tag);
                        delDialogWinForRemote(tag);
                    }
                });
            }

            @Override
            public void pptClickNotify(final String docId, String pageId, final double x, final double y) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replays a remote slide click into the web view at the same coordinates.
                        // Local clicks leave through dom_cordinate_of_click in initWBEvent. The
                        // window's object is used as a WebViewBoardView.
                        DialogBean bean = dialogBeanListManager.get(docId);
                        if (bean != null) {
                            WebViewBoardView webViewBoardView = (WebViewBoardView) bean.getObject();
                            webViewBoardView.uiTellJsClickDom(x, y);
                        }
                    }
                });
            }

            @Override
            public void curTabWindowDoc(final String docId) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inner post adds 100 ms after the outer post is handled, then moves
                        // the window to full size and raises it.
                        mainHandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveDialogwinForRemote(docId, 0, 0, 1, 1);
                                dragScaleViewHelper.bringChildToFront(docId);
                            }
                        }, 100);
                    }
                });
            }

            @Override
            public void wbBackgroudSet(final String docId, final String path) {
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is the path with ".png" removed, e.g. "bk2.png" becomes "bk2".
                        // An empty path gives an empty tag. A path without ".png" is used whole.
                        String bkTag = path.replace(".png", "");
                        Log.d("wbBackgroudSet", bkTag);
                        WhiteBoardView whiteBoardView = (WhiteBoardView) dialogBeanListManager.getView(docId);
                        if (whiteBoardView == null) {
                            return;
                        }
                        if (bkTag == null || bkTag.equals("")) {
                            whiteBoardView.setWhiteBoardBackTag("");
                        } else {
                            whiteBoardView.setWhiteBoardBackTag(bkTag);
                        }
                    }
                });
            }

            @Override
            public void wbPageAddRs(String docId, long code) {


            }

            @Override
            public void webPlayStep(final String docId, String pageId, final String step, final boolean isPlaying) {
                mainHandle.post(new Runnable() {

                    @Override
                    public void run() {
                        // The try covers only the synchronous part. A non-numeric step in the
                        // delayed runnable fails outside it.
                        try {
                            // Step "0" is ignored. While the page is still loading, the step is
                            // applied 500 ms after load ends, and step 1 is used when not playing.
                            // Once loaded, the step is applied directly whatever isPlaying is.
                            if ("0".equals(step)) {
                                return;
                            }
                            WebViewBoardView webViewBoardView = (WebViewBoardView) dialogBeanListManager.getView(docId);
                            if (webViewBoardView.isLoading()) {
                                webViewBoardView.addOnWebViewLoadStateListener(new WebViewBoardView.OnWebViewLoadStateListener() {
                                    @Override
                                    public void onFinished(final WebViewBoardView webViewBoardView) {
                                        mainHandle.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isPlaying) {
                                                    webViewBoardView.gotoStep(Integer.parseInt(step));
                                                } else {
                                                    webViewBoardView.gotoStep(1);
                                                }
                                            }
                                        }, 500);
                                    }
                                });
                            } else {
                                webViewBoardView.gotoStep(Integer.parseInt(step));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public IPPort onGetNewAddress() {
                return null;
            }

        });
        // Called only after the listener is set, so the first connectResult is received.
        boardProtoConnect.connect();
    }

    /**
     * Releases the connection, then destory releases the window manager as well.
     */
    public void exitKooLiveClass() {
        if (boardProtoConnect != null) {
            boardProtoConnect.release();
        }
        destory();
    }

    /**
     * 在这个方法中做UI状态初始化
     */
    public void setBoardParams() {
        menuView.setPenBtnSelected(true);
        menuView.setPaintDefaultColor(4);
        scrollToolsView.setPPTSelectedBtn(false);
        scrollToolsView.setPenBtnSelected(true);
        scrollToolsView.setPaintDefaultColor(4);
    }

    /**
     * 监听view的点击
     *
     * @param childView
     */
    public void listenerViewClick(DragChildViewInter childView) {
        // Forwards a child window's clicks to the SDK listener. Windows wired by initWBEvent
        // report to myOnViewClickListener instead.
        childView.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onClick() {
                if (onKooClassBoardSDKListener != null) {
                    onKooClassBoardSDKListener.onClick();
                }
            }
        });
    }

    private void initEvent() {
        dragScaleViewHelper.setDragControlListener(new DragScaleViewHelper.DragControlListener() {

            @Override
            public void onMinimumWindow(String tag) {

            }

            @Override
            public void onCloseWindow(String tag) {
                // Closing a window only sends a hide request with hidden 1. The window is removed
                // when the matching docShowBC comes back.
                boardProtoConnect.docShowRq(tag, "0001", 0, 0, 0, 0.5, 0.5, 1);
            }

            @Override
            public void onFullWindow(String tag) {

            }

        });
        pptClickBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between state code 1005 (clicks on) and 1004 (clicks off). The chosen
                // code is stored for windows opened later.
                pptClickEnanle = !pptClickEnanle;
                pptClickBtn.setSelected(pptClickEnanle);
                if (pptClickEnanle) {
                    curCanDrawType = 1005;
                } else {
                    curCanDrawType = 1004;
                }
                dialogBeanListManager.setCanClick(pptClickEnanle);
            }
        });
        scrollToolsView.setMenuListener(new ScrollToolsView.MenuListener() {

            @Override
            public void onDragBtnCilck(boolean isChoose) {
                // Edit state on gives code 1002, off gives 1001.
                dialogBeanListManager.setWBEditState(isChoose);
                if (isChoose) {
                    curCanDrawType = 1002;
                } else {
                    curCanDrawType = 1001;
                }
            }

            @Override
            public void onColorBtnClick(boolean isChoose) {
                // Restores the remembered pen color and hand writing, whatever isChoose is.
                dialogBeanListManager.setWBEditState(false);
                dialogBeanListManager.setLineColor(curColor);
                dialogBeanListManager.setDrawType(DrawType.HAND_WRITE);
                curCanDrawType = 1001;
            }

            @Override
            public void onColorChoose(int color) {
                curColor = color;
                dialogBeanListManager.setWBEditState(false);
                dialogBeanListManager.setLineColor(color);
                dialogBeanListManager.setDrawType(DrawType.HAND_WRITE);
                curCanDrawType = 1001;
            }

            @Override
            public void onTextBtnClick() {
                dialogBeanListManager.setWBEditState(false);
                dialogBeanListManager.setDrawType(DrawType.TEXT);
                curCanDrawType = 1001;
            }

            @Override
            public void onDeleBtnClick() {
                // Each deleted shape is sent as type 2 with its delete JSON to its own document
                // and page.
                dialogBeanListManager.deleSelectPaint(new DialogBeanListManager.OnDeletePaintListener() {
                    @Override
                    public void onDeletedPaint(BaseLineInfo baseLineInfo) {
                        String deleData = DataFormToJsonUtils.convertDelModuleToJson(baseLineInfo);
                        boardProtoConnect.sendShapeData(baseLineInfo.getDocId(), baseLineInfo.getPageid(), 2, deleData);
                    }
                });

            }

            @Override
            public void onPPTClick() {
                // Lets windows change pages and stores state code 1003.
                dialogBeanListManager.setCanChangePage();
                curCanDrawType = 1003;
            }

            @Override
            public void onThickness(int index) {
                // The tool-bar index is mapped to a pixel width by LineWidthUtils.
                dialogBeanListManager.setLineWidth(LineWidthUtils.convertWidthByIndex(index));
            }

            @Override
            public void onTextColorChoose(int color) {
                // Stores the text color and applies it, but leaves the draw type as it is.
                curTextColor = color;
                dialogBeanListManager.setWBEditState(false);
                dialogBeanListManager.setLineColor(color);
            }

            @Override
            public void onTextColorBtnClick(boolean isselected) {
                dialogBeanListManager.setWBEditState(false);
                dialogBeanListManager.setLineColor(curTextColor);
                dialogBeanListManager.setDrawType(DrawType.TEXT);
                curCanDrawType = 1001;
            }
        });
        docListView.setOnDocListViewListener(new DocListView.OnDocListViewListener() {
            @Override
            public void onShow(boolean isHasShow, DocItem docItem) {
                // A shown document sends hidden 0 at half size; otherwise hidden 1. The window
                // appears or closes when docShowBC echoes the request back.
                if (isHasShow) {
                    boardProtoConnect.docShowRq(docItem.getDocID(), "0001", 0, 0, 0, 0.5, 0.5, 0);
                } else {
                    boardProtoConnect.docShowRq(docItem.getDocID(), "0001", 0, 0, 0, 0.5, 0.5, 1);
                }

            }
        });
    }

    /**
     * Wires a new window to the protocol. A WebViewBoardView also gets a JS listener. Every object
     * is then used as a DocPage, a DragChildViewInter and a DrawDataListener, so it must implement
     * all three.
     */
    private void initWBEvent(final Object object) {
        if (object instanceof WebViewBoardView) {
            WebViewBoardView webViewBoardView = (WebViewBoardView) object;
            webViewBoardView.setWebViewJsListener(new WebViewJsListener() {

                @Override
                public void dom_cordinate_of_click(String docId, String pageId, double x, double y) {
                    // A local slide click goes out as pptClickNotify; remote ones return through
                    // the pptClickNotify callback.
                    boardProtoConnect.pptClickNotify(docId, pageId, x, y);
                }

                @Override
                public void curSlideIndex(int indexs, int totalSlides) {
                }

                @Override
                public void stepChange(String docId, String pageId, int step) {
                    // The step is sent as a string. webPlayStep on other clients parses it back
                    // with Integer.parseInt.
                    boardProtoConnect.pptPlayStep(docId, pageId, step + "");
                }

                @Override
                public void playbackComplete() {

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
                public void getPptviewSize(int width, int height) {
                }

                @Override
                public void getPptFrameSize(int width, int height) {
                }

                @Override
                public void turnPage(int i) {
                }
            });
        }

        DocPage docPage = (DocPage) object;
        docPage.setOnPagerNumListener(new OnPagerNumListener() {
            @Override
            public void onPageNum(String tag, int pageNum) {
                KLog.d("scroll page = " + pageNum);
                // A page number becomes a page id through LoadImageUtils.getPageId before
                // pageToXRq is sent. Scrolling sends only a percent.
                boardProtoConnect.pageToXRq(tag, LoadImageUtils.getPageId(pageNum));
            }

            @Override
            public void onScrollPercent(String tag, float percent) {
                KLog.d("scroll page = " + percent);
                boardProtoConnect.staticDocScrollPage(tag, percent);
            }
        });
        docPage.setOnPagerSelectListener(new OnPagerSelectListener() {
            @Override
            public void onPageSelect(String docId, String pagerId) {
                DrawDataListener drawDataListener = (DrawDataListener) object;
                // Shapes are requested only when isNeedGetPaint says so. The page is marked with
                // setGetPaintState before the request goes out.
                if (drawDataListener.isNeedGetPaint(docId, pagerId)) {
                    drawDataListener.setGetPaintState(docId, pagerId);
                    requestPageShapes(docId, pagerId);
                }
            }
        });
        ((DragChildViewInter) object).setViewClickListener(new OnViewClickListener() {
            @Override
            public void onClick() {
                KLog.d("OnViewClickListener");
                if (myOnViewClickListener != null) {
                    myOnViewClickListener.onClick(TeaClassBoardSDKView.this);
                }
            }
        });
        ((DrawDataListener) object).setDrawPointListener(new DrawPointListener() {
            @Override
            public void drawPointStart(BaseLineInfo draw) {
                KLog.d("start ---shapeId:" + draw.getId());
                // Stamps the operator name before serializing. A draw type that maps to -1 is not
                // sent.
                draw.setOperatorName(userName);//设置操作者
                String sendData = DataFormToJsonUtils.convertModuleToJson(draw);
                KLog.d("drawPointStart json:" + sendData);
                int drawType = DataFormatToModeUtils.getIntTypeByDrawType(draw.getType());
                if (drawType == -1) {
                    return;
                }
                boardProtoConnect.sendShapeData(draw.getDocId(), draw.getPageid(), drawType, sendData);
            }

            @Override
            public void moveAndScaling(PostPointInfo postPointInfo) {
                String json = null;
                // Type 102 is serialized as a scale and 101 as a move. Any other type is sent with
                // null data.
                if (postPointInfo.getType() == 102) {
                    json = DataFormToJsonUtils.toScaleJson(postPointInfo);
                } else if (postPointInfo.getType() == 101) {
                    json = DataFormToJsonUtils.toMoveJson(postPointInfo);
                }
                boardProtoConnect.sendShapeData(postPointInfo.getDocId(), postPointInfo.getPagerId(), postPointInfo.getType(), json);
            }

            @Override
            public void drawPoint(PostPointInfo item) {
                KLog.d("draw ---shapeId:" + item.getId());
                // Intermediate points of a stroke in progress; drawPointEnd sends the closing
                // packet.
                String data = DataFormToJsonUtils.toDrawIngJson(item);
                boardProtoConnect.sendShapeData(item.getDocId(), item.getPagerId(), item.getType(), data);
            }

            @Override
            public void drawPointEnd(PostPointInfo draw) {
                KLog.d("start ---shapeId:" + draw.getId());
                String sendData = DataFormToJsonUtils.toDrawEndJson(draw);
                KLog.d("drawPointEnd json:" + sendData);
                boardProtoConnect.sendShapeData(draw.getDocId(), draw.getPagerId(), draw.getType(), sendData);
            }

            @Override
            public void drawText(TextInfo textInfo) {
                // Text uses the same type mapping as drawPointStart and is not sent when the
                // mapping gives -1.
                String sendData = DataFormToJsonUtils.convertModuleToJson(textInfo);
                int drawType = DataFormatToModeUtils.getIntTypeByDrawType(textInfo.getType());
                if (drawType == -1) {
                    return;
                }
                boardProtoConnect.sendShapeData(textInfo.getDocId(), textInfo.getPageid(), drawType, sendData);
            }

            @Override
            public void rotateDegree(int degree) {

            }

        });
    }

    /**
     * Releases the window manager and the connection. The module list and views are left as they
     * are.
     */
    public void destory() {
        if (dialogBeanListManager != null) {
            dialogBeanListManager.release();
        }
        if (boardProtoConnect != null) {
            boardProtoConnect.release();
        }
    }

    public void WbNotifyUserClickRq(boolean canClick) {
    }

    public void WbNotifyUserInteractiveRq(boolean canInteract) {
    }

    /**
     * Central path for opening a window. An unknown document returns at once. An open window only
     * animates to the new rectangle, ignoring pageId and pos. Otherwise "0000" gets the main
     * board, a static document gets a whiteboard sized over HTTP, and an animation gets a web
     * view. hidden is not read.
     */
    private void addDialogWinForRemote(final String docID, String pageId, final double pos, final double x, final double y, double w, double h, int hidden) {
        DocumentModule documentModule = documentModuleListManager.get(docID);
        if (documentModule == null) {
            return;
        }
        DialogBean bean = dialogBeanListManager.get(docID);
        if (bean != null) {
            dragScaleViewHelper.setViewChangeAnimator(docID, x, y, w, h);
        } else {
            if ("0000".equals(docID)) {
                WhiteBoardView whiteBoardView = createMainWB(docID);
                dragScaleViewHelper.addDragScaleWindow(whiteBoardView, docID, x, y, w, h);
                // Windows opened here cannot be dragged, and their top bar is hidden.
                dragScaleViewHelper.isCanMove(docID, false);
                dragScaleViewHelper.hideTopLayout(docID);
                bean = new DialogBean(docID, whiteBoardView);
                dialogBeanListManager.add(bean);
                // The main board uses a fixed size of 900 by 1600. The static-document fallback in
                // onError uses the same size.
                whiteBoardView.setImageTrueSize(900f, 1600f);
                whiteBoardView.showPage(docID, pageId);
                // Page history is requested only when the board reports that it still needs shapes
                // for that page.
                if (whiteBoardView.isNeedGetPaint(docID, pageId)) {
                    requestPageShapes(docID, pageId);
                }
                // The new window takes the current tool-state code, so a window opened after a
                // tool change matches the tool bar.
                dialogBeanListManager.setState(curCanDrawType);
                whiteBoardView.setWhiteBoardBackTag("bk1");
            } else if (documentModule.isStatic()) {
                final WhiteBoardView whiteBoardView = createWB(docID);
                dragScaleViewHelper.addDragScaleWindow(whiteBoardView, docID, x, y, w, h);
                dragScaleViewHelper.isCanMove(docID, false);
                dragScaleViewHelper.hideTopLayout(docID);
                bean = new DialogBean(docID, whiteBoardView);
                dialogBeanListManager.add(bean);
                dialogBeanListManager.setState(curCanDrawType);

                // Integer.parseInt throws for a non-numeric page count. onDocSize keys each page
                // size by docID plus the page key; for example, "d7" and "0001" give "d70001".
                HttpReqUtils.reqDocSize(docID, documentModule.getBKFile(), Integer.parseInt(documentModule.getPageCount()), new HttpReqUtils.OnHttpReqUtilsListener() {
                    @Override
                    public void onDocSize(Map<String, Point> map) {
                        Map<String, DocumentModule.PageSize> sizeMap = new HashMap<>();
                        for (String key : map.keySet()) {
                            Point point = map.get(key);
                            DocumentModule.PageSize pageSize = documentModule.new PageSize(point.x, point.y);
                            sizeMap.put(docID + key, pageSize);
                        }
                        documentModule.setPageSizeMap(sizeMap);
                    }

                    @Override
                    public void onError() {
                        // If the size fetch fails, the fixed size is used and the page is shown at
                        // pos after 1000 ms.
                        whiteBoardView.setImageTrueSize(900f, 1600f);
                        mainHandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                whiteBoardView.showPage(docID, (float) pos);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onOneSize(int w, int h) {
                        // The page is shown at pos 1000 ms after the size arrives, then again 1500
                        // ms later, 2500 ms in all.
                        whiteBoardView.setImageTrueSize(h, w);
                        mainHandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                whiteBoardView.showPage(docID, (float) pos);
                                //延时后再显示一次页面
                                mainHandle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        whiteBoardView.showPage(docID, (float) pos);
                                    }
                                }, 1500);

                            }
                        }, 1000);
                    }
                });

            } else if (documentModule.isAnimation()) {
                // The background is rewritten before createAnimationWB reads the module. For
                // example, a path ending "xxxx.png" then ends "index.html".
                documentModule.setBKFile(documentModule.getBKFile().replace("xxxx.png", "index.html"));
                WebViewBoardView webViewBoardView = createAnimationWB(docID, pageId);
                dragScaleViewHelper.addDragScaleWindow(webViewBoardView, docID, x, y, w, h);
                webViewBoardView.setImageTrueSize(900, 1600);
                dragScaleViewHelper.isCanMove(docID, false);
                dragScaleViewHelper.hideTopLayout(docID);
                bean = new DialogBean(docID, webViewBoardView);
                dialogBeanListManager.add(bean);
                dialogBeanListManager.setState(curCanDrawType);
            }
        }
    }


    private void delDialogWinForRemote(final String tag) {
        // The window is removed from the helper before its bean leaves the manager.
        dragScaleViewHelper.removeDragScaleWindow(tag);
        dialogBeanListManager.remove(tag);
    }

    private void moveDialogwinForRemote(final String tag, double x, double y, double w, double h) {
        dragScaleViewHelper.setViewChangeAnimator(tag, x, y, w, h);
    }

    /**
     * Document windows use view type 1 and keep their border. The main board uses view type 0, has
     * no border and gets an add-page button.
     */
    private WhiteBoardView createWB(String tag) {
        DocumentModule documentModule = documentModuleListManager.get(tag);
        WhiteBoardView wb = new WhiteBoardView(getContext());
        wb.setViewType(1);
        setCurStatus(wb);
        wb.addDocument(documentModule);
        initWBEvent(wb);
        return wb;
    }

    private WhiteBoardView createMainWB(String tag) {
        DocumentModule documentModule = documentModuleListManager.get(tag);
        WhiteBoardView wb = new WhiteBoardView(getContext());
        wb.setNoBorder();
        wb.setViewType(0);
        setCurStatus(wb);
        wb.addDocument(documentModule);
        initWBEvent(wb);
        wb.setAddWBListener(new AddWBListener() {
            @Override
            public void addWbClick() {
                // The add-page button always asks for a page on board "0000". The new page is
                // added locally when onAddWBPageBC arrives.
                boardProtoConnect.addWhitePage("0000");
            }
        });
        return wb;
    }

    private WebViewBoardView createAnimationWB(final String docId, final String pageId) {
        DocumentModule documentModule = documentModuleListManager.get(docId);
        // Page selection, the first showPage and initWBEvent run only after the page finishes
        // loading, in a post 1 ms later. Until then the web view has no protocol listeners.
        final WebViewBoardView webViewBoardView = new WebViewBoardView(getContext(), documentModule, new WebViewBoardView.OnWebViewLoadStateListener() {
            @Override
            public void onFinished(final WebViewBoardView webViewBoardView) {
                mainHandle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webViewBoardView.setOnPagerSelectListener(new OnPagerSelectListener() {
                            @Override
                            public void onPageSelect(String docId, String pagerId) {
                                DrawDataListener drawDataListener = webViewBoardView;
                                if (drawDataListener.isNeedGetPaint(docId, pagerId)) {
                                    drawDataListener.setGetPaintState(docId, pagerId);
                                    requestPageShapes(docId, pagerId);
                                }
                            }
                        });
                        webViewBoardView.showPage(docId, pageId);
                        initWBEvent(webViewBoardView);
                    }
                }, 1);
            }
        });
        setCurStatus(webViewBoardView);
        return webViewBoardView;
    }

    /**
     * New windows always start with hand writing, curColor and state 1003. addDialogWinForRemote
     * then applies curCanDrawType through the manager.
     */
    private void setCurStatus(DrawDataListener listener) {
        listener.setDrawType(DrawType.HAND_WRITE);
        listener.setLineColor(curColor);
        listener.setStuState(1003);
    }

    private MediaPlayView createMediaPlay() {
        // Builds a player for a fixed media address resolved through HostSetting.url and starts
        // playback at position 0.
        String url = HostSetting.url("http://media.example:8070/presentation/data/video1.mp4");
        MediaPlayView mediaPlayView = new MediaPlayView(getContext());
        mediaPlayView.setPlayUrl(url);
        mediaPlayView.startPlay(0);
        return mediaPlayView;
    }


    /**
     * Changes only the width; the layout rules from the XML layout stay in place.
     */
    private void updateDialogView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogView.getLayoutParams();
        layoutParams.width = centerW;
        dialogView.setLayoutParams(layoutParams);
    }

    public void showDocListView(boolean isShow) {
        docListView.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void showDocView(String docId, boolean isShow) {
        // A null or empty id is ignored. An open window is moved full-size, announced as the
        // current tab and raised. Otherwise a full-size show request is sent first, and the window
        // is created when docShowBC arrives.
        if (docId == null || docId.equals("")) {
            return;
        }
        if (isShow) {
            DialogBean bean = dialogBeanListManager.get(docId);
            if (bean != null) {
                moveDialogwinForRemote(docId, 0, 0, 1, 1);
                boardProtoConnect.curTabWindowDoc(docId);
                dragScaleViewHelper.bringChildToFront(docId);
            } else {
                boardProtoConnect.docShowRq(docId, "0001", 0, 0, 0, 1, 1, 0);
                boardProtoConnect.curTabWindowDoc(docId);
            }
        } else {
            // Hiding sends hidden 1; the window is removed when docShowBC echoes it back.
            boardProtoConnect.docShowRq(docId, "0001", 0, 0, 0, 1, 1, 1);
        }
    }

    public void switchToWB() {
        // Announces the main board "0000" as the current tab and raises it locally without waiting
        // for the echo.
        boardProtoConnect.curTabWindowDoc("0000");
        dragScaleViewHelper.bringChildToFront("0000");
    }

    public void setMyOnViewClickListener(MyOnViewClickListener myOnViewClickListener) {
        this.myOnViewClickListener = myOnViewClickListener;
    }

    public void scrollToolTop() {
        scrollToolsView.scrollToUp();
    }

    public void scrollToolBottom() {
        scrollToolsView.scrollToBottom();
    }

    public boolean isHasSelectDoc(String docId) {
        // True once the document is registered, whether or not its window is open.
        DocumentModule module = documentModuleListManager.get(docId);
        return module != null;
    }

    /**
     * Callbacks of this view. onWbSize gets x and y as floats taken from integer layout bounds.
     */
    public interface OnKooClassBoardSDKListener {
        void onEnterKooClassSuccess();

        void onEnterKooClassError(String errorCode, String errorMsg);

        void onClick();

        void onWBInited();

        void onWbSize(float x, float y, int width, int height);
    }

    public void updateToolsView() {
        if (isMutiWB) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) scrollToolsView.getLayoutParams();
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Centers a 260 dp block vertically. For example, a 1920 px screen at density 2 gives
            // (1920 - 520) / 2 = 700 px of top margin.
            layoutParams.topMargin = (DimenUtil.getScreenHeight() -
                    DensityUtil.dp2px(getContext(), 260)) / 2;
            scrollToolsView.setLayoutParams(layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) scrollToolsView.getLayoutParams();
            // In single-board mode the tool bar sits 50 dp from the top, and its other layout
            // rules are left unchanged.
            layoutParams.topMargin = DensityUtil.dp2px(getContext(), 50);
            scrollToolsView.setLayoutParams(layoutParams);
        }
    }

    public Line getLine() {
        return curLine;
    }

    public void cleanData() {
        // Removes the window of every registered document, then starts an empty module list.
        // Windows and beans are removed one by one; the manager itself is not released.
        for (DocumentModule module : documentModuleListManager.getDocumentModuleList()) {
            delDialogWinForRemote(module.getDocID());
        }

        if(documentModuleListManager!=null) {
            documentModuleListManager = new DocumentModuleListManager();
        }
    }
}
