package com.dramevel.kooclassandroidboardproto;

/**
 * The frame types of the board protocol, used by the client and the board server alike. A request
 * and the notice that relays it share a number when they carry the same message (roommsg.Room;
 * login, results and user notices from roomusermsg.Roomusermsg); each body is named beside it.
 */
public final class BoardProtoMsgType {

    private BoardProtoMsgType() {
    }

    // client -> server
    /** LoginRq, sent on every open. */
    public static final int LOGIN_RQ = 2001;
    /** Empty body. */
    public static final int HEART_BEAT = 2002;

    // both ways: a request, and the notice the server relays with the same body
    /** ShapeData: one shape or stroke update (sendShapeData / onDrawShape). */
    public static final int SHAPE_DATA = 2101;
    /** ShapeData: a page's shapes asked for; the answer's shapejson is their JSON list. */
    public static final int PAGE_SHAPES = 2102;
    /** PageMsg (showPage / onShowBoardPage). */
    public static final int SHOW_PAGE = 2103;
    /** DocMsg: a page added to a whiteboard (addWhitePage / onAddWBPageBC). */
    public static final int ADD_WB_PAGE = 2104;
    /** PageMsg (pageClearRq / onPageClearBC). */
    public static final int PAGE_CLEAR = 2105;
    /** PageMsg (pageToXRq / onPageToXBC). */
    public static final int PAGE_TO_X = 2106;
    /** DocShowItem, hidden 1 closes (docShowRq / docShowBC). */
    public static final int DOC_SHOW = 2107;
    /** DocShowItem. */
    public static final int DOC_MOVE = 2108;
    /** DocShowItem, pos. */
    public static final int STATIC_DOC_SCROLL_PAGE = 2109;
    /** PptStep, x and y. */
    public static final int PPT_CLICK_NOTIFY = 2110;
    /** PptStep (pptPlayStep / webPlayStep). */
    public static final int PPT_PLAY_STEP = 2111;
    /** DocMsg. */
    public static final int CUR_TAB_WINDOW_DOC = 2112;

    // server -> client
    /** ConnectResult. */
    public static final int CONNECT_RESULT = 2201;
    /** ResultRs. */
    public static final int SOURE_OP_RS = 2202;
    /** UserInNotify. */
    public static final int USER_IN_NOTIFY = 2203;
    /** UserNotify. */
    public static final int USER_OUT_NOTIFY = 2204;
    /** ResultRs. */
    public static final int SLAVE_COUNT_RS = 2205;
    /** DocMsg, pagecount: a whiteboard. */
    public static final int ADD_BOARD = 2206;
    /** PageMsg, result. */
    public static final int PAGE_CLEAR_RS = 2207;
    /** PageMsg, result. */
    public static final int PAGE_TO_X_RS = 2208;
    /** AddDoc. */
    public static final int ADD_DOC = 2209;
    /** DocsShowList. */
    public static final int DOCS_SHOW_LIST = 2210;
    /** DocShowItem, hidden = the full-screen flag. */
    public static final int DOC_FULL_SCREEN_BC = 2211;
    /** DocMsg, result. */
    public static final int DOC_SHOW_RS = 2212;
    /** DocMsg, result. */
    public static final int DOC_FULL_SCREEN_RS = 2213;
    /** DocMsg. */
    public static final int MINI_WINDOW_SHOW_TOP = 2214;
    /** DocMsg. */
    public static final int DEL_DOC = 2215;
    /** DocMsg, result. */
    public static final int WB_PAGE_ADD_RS = 2216;
    /** DocMsg, image. */
    public static final int WB_BACKGROUND_SET = 2217;
}
