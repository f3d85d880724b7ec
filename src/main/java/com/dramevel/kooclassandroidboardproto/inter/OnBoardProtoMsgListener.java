package com.dramevel.kooclassandroidboardproto.inter;

import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.util.List;

import roommsg.Room;

/**
 * What the board server tells a BoardProtoConnect: one callback per received frame, called on the
 * connection's network thread. Rectangles and pos are fractions of the board area; page ids are
 * 4-digit and 1-based ("0001"); "0000" is the main whiteboard.
 */
public interface OnBoardProtoMsgListener {

    /** result 0 = entered. */
    void connectResult(long result, long proxyId, String describe);

    void soureOpRs(long result);

    void userInNotify(long userId, int userType, String userName);

    void userOutNotify(long userId);

    void slaveCountRs(long count);

    /** The connection failed for good (its reconnects are used up). */
    void onError(Exception e);

    /** Asked before each reconnect; null keeps the current address. */
    IPPort onGetNewAddress();

    void onDrawShape(String docId, String pageId, int shapeType, String shapeJson);

    /** The answer to pageShapesRq: the page's whole shapes as a JSON list. */
    void onPageShapesRs(String docId, String pageId, String shapesJson);

    void onAddBoard(String docId, int pageCount);

    void onShowBoardPage(String docId, String pageId);

    void onAddWBPageBC(String docId);

    /** result 0 = cleared. */
    void onPageClearRs(String docId, String pageId, int result);

    void onPageClearBC(String docId, String pageId);

    void onPageToXRs(String docId, String pageId, int result);

    void onPageToXBC(String docId, String pageId, String type);

    void addDoc(String docId, String pageCount, String bkFile, String docType, String width, String height,
                String docName, String copyName);

    /** hidden 1 closes the window. */
    void docShowBC(String docId, String pageId, double pos, double x, double y, double w, double h, int hidden);

    void docsShowList(List<Room.DocsShowList.DocShowItem> list);

    void docMove(String docId, double x, double y, double w, double h);

    void docFullScreenBC(String docId, String pageId, double pos, double x, double y, double w, double h, int isFull);

    void staticDocScrollPage(String docId, double pos);

    void docShowRs(String docId, long result);

    void docFullScreenRs(String docId, long result);

    void miniWindowShowTop(String docId);

    void delDoc(String docId);

    void pptClickNotify(String docId, String pageId, double x, double y);

    void wbPageAddRs(String docId, long result);

    void curTabWindowDoc(String docId);

    /** image e.g. "bk1.png". */
    void wbBackgroudSet(String docId, String image);

    void webPlayStep(String docId, String pageId, String step, boolean isLive);
}
