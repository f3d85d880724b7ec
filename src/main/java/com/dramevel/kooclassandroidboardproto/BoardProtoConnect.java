/*
 * Sends whiteboard and document actions to the board server as typed protobuf frames and turns
 * each incoming frame back into a listener call. Outgoing methods pick a frame type from
 * BoardProtoMsgType and build its body through the shape, page, doc and item helpers. receive
 * parses the body by type and calls the matching OnBoardProtoMsgListener method. The one listener
 * field is shared by receive, onError and onGetNewAddress, and without it all three do nothing or
 * return null.
 */
package com.dramevel.kooclassandroidboardproto;

import com.dramevel.kooclassandroidboardproto.inter.OnBoardProtoMsgListener;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;
import com.dramevel.kooclassandroidnetlib.proto.LoginProtoConnect;
import com.google.protobuf.InvalidProtocolBufferException;

import roommsg.Room;
import roomusermsg.Roomusermsg;

import static com.dramevel.kooclassandroidboardproto.BoardProtoConnectBuilder.text;
import static com.dramevel.kooclassandroidboardproto.BoardProtoMsgType.*;

/**
 * A connection to the board server: it logs in with the builder's fields on every open and hands
 * each received frame to one listener callback, on the network thread.
 */
public class BoardProtoConnect extends LoginProtoConnect {

    /**
     * While this is null, received frames are discarded, errors go nowhere and no new address is
     * offered.
     */
    private OnBoardProtoMsgListener onBoardProtoMsgListener;

    /**
     * Package-private so instances come from BoardProtoConnectBuilder; the superclass gets the
     * heartbeat and login frame types together with the finished login request.
     */
    BoardProtoConnect(String ip, int port, Roomusermsg.LoginRq loginRq) {
        super(ip, port, HEART_BEAT, LOGIN_RQ, loginRq);
    }

    public void setOnBoardProtoMsgListener(OnBoardProtoMsgListener onBoardProtoMsgListener) {
        this.onBoardProtoMsgListener = onBoardProtoMsgListener;
    }

    /** Answered by onPageShapesRs. */
    public void pageShapesRq(String docId, String pageId) {
        // The request reuses ShapeData with shape type 0 and no JSON, which shape() turns into an
        // empty string.
        send(PAGE_SHAPES, shape(docId, pageId, 0, null));
    }

    public void sendShapeData(String docId, String pageId, int shapeType, String shapeJson) {
        send(SHAPE_DATA, shape(docId, pageId, shapeType, shapeJson));
    }

    public void pptPlayStep(String docId, String pageId, String step) {
        // Outgoing steps are always marked live; the receive side hands islive on to webPlayStep.
        send(PPT_PLAY_STEP, Room.PptStep.newBuilder().setDocid(text(docId)).setPageid(text(pageId)).setStep(text(step))
                .setIslive(true).build());
    }

    public void pptClickNotify(String docId, String pageId, double x, double y) {
        // Same PptStep message as a play step, but only the click point is set, with no step text.
        send(PPT_CLICK_NOTIFY, Room.PptStep.newBuilder().setDocid(text(docId)).setPageid(text(pageId)).setX(x).setY(y).build());
    }

    public void addWhitePage(String docId) {
        send(ADD_WB_PAGE, doc(docId));
    }

    public void showPage(String docId, String pageId) {
        send(SHOW_PAGE, page(docId, pageId));
    }

    public void pageClearRq(String docId, String pageId) {
        send(PAGE_CLEAR, page(docId, pageId));
    }

    public void pageToXRq(String docId, String pageId) {
        send(PAGE_TO_X, page(docId, pageId));
    }

    public void docMove(String docId, double x, double y, double w, double h) {
        // Moves reuse the show item with an empty page id and zero pos and hidden; the DOC_MOVE
        // branch of receive reads only the rectangle back.
        send(DOC_MOVE, item(docId, "", 0, x, y, w, h, 0));
    }

    /** hidden 0 shows the document's window, 1 closes it. */
    public void docShowRq(String docId, String pageId, double pos, double x, double y, double w, double h, int hidden) {
        send(DOC_SHOW, item(docId, pageId, pos, x, y, w, h, hidden));
    }

    public void curTabWindowDoc(String docId) {
        send(CUR_TAB_WINDOW_DOC, doc(docId));
    }

    public void staticDocScrollPage(String docId, double percent) {
        // The scroll fraction travels in the pos field, with the rectangle left at zero; receive
        // reads it back with getPos.
        send(STATIC_DOC_SCROLL_PAGE, item(docId, "", percent, 0, 0, 0, 0, 0));
    }

    private static Room.ShapeData shape(String docId, String pageId, int shapeType, String shapeJson) {
        // Every string goes through text(), since protobuf setters throw on null; a null shapeJson
        // is sent as an empty string.
        return Room.ShapeData.newBuilder().setDocid(text(docId)).setPageid(text(pageId)).setShapetype(shapeType)
                .setShapejson(text(shapeJson)).build();
    }

    private static Room.PageMsg page(String docId, String pageId) {
        return Room.PageMsg.newBuilder().setDocid(text(docId)).setPageid(text(pageId)).build();
    }

    private static Room.DocMsg doc(String docId) {
        return Room.DocMsg.newBuilder().setDocid(text(docId)).build();
    }

    /**
     * Shared by the show, move and scroll requests, which fill different parts: for example
     * docMove("d1", 0.1, 0.2, 0.5, 0.5) yields doc id d1, page id "", pos 0 and hidden 0.
     */
    private static Room.DocsShowList.DocShowItem item(String docId, String pageId, double pos, double x, double y,
                                                      double w, double h, int hidden) {
        return Room.DocsShowList.DocShowItem.newBuilder().setDocId(text(docId)).setPageId(text(pageId)).setPos(pos)
                .setX(x).setY(y).setW(w).setH(h).setHidden(hidden).build();
    }

    @Override
    public void onError(Exception e) {
        // Errors are passed on only when a listener is set; otherwise they are dropped here.
        if (onBoardProtoMsgListener != null) {
            onBoardProtoMsgListener.onError(e);
        }
    }

    @Override
    public IPPort onGetNewAddress() {
        // Returning null when no listener is set is the same as the listener choosing to keep the
        // current address.
        return onBoardProtoMsgListener != null ? onBoardProtoMsgListener.onGetNewAddress() : null;
    }

    @Override
    protected void receive(int type, byte[] body) throws InvalidProtocolBufferException {
        // Reads the field once so the null check and every call below use the same listener, even
        // if setOnBoardProtoMsgListener replaces it from another thread meanwhile.
        OnBoardProtoMsgListener l = onBoardProtoMsgListener;
        if (l == null) {
            return;
        }
        switch (type) {
            case CONNECT_RESULT: {
                // A malformed body makes parseFrom throw InvalidProtocolBufferException, which
                // leaves this method before any callback is made for the frame.
                Roomusermsg.ConnectResult m = Roomusermsg.ConnectResult.parseFrom(body);
                l.connectResult(m.getResult(), m.getProxyid(), m.getDescribe());
                break;
            }
            // This and SLAVE_COUNT_RS share ResultRs; its result field is an operation result here
            // and a count there.
            case SOURE_OP_RS:
                l.soureOpRs(Roomusermsg.ResultRs.parseFrom(body).getResult());
                break;
            case SLAVE_COUNT_RS:
                l.slaveCountRs(Roomusermsg.ResultRs.parseFrom(body).getResult());
                break;
            case USER_IN_NOTIFY: {
                Roomusermsg.UserInNotify m = Roomusermsg.UserInNotify.parseFrom(body);
                l.userInNotify(m.getUserid(), m.getUsertype(), m.getUsername());
                break;
            }
            case USER_OUT_NOTIFY:
                l.userOutNotify(Roomusermsg.UserNotify.parseFrom(body).getUserid());
                break;
            // SHAPE_DATA and PAGE_SHAPES carry the same ShapeData body; only the frame type tells
            // a single live shape from a page's full shape list, and the list answer drops
            // shapetype.
            case SHAPE_DATA: {
                Room.ShapeData m = Room.ShapeData.parseFrom(body);
                l.onDrawShape(m.getDocid(), m.getPageid(), m.getShapetype(), m.getShapejson());
                break;
            }
            case PAGE_SHAPES: {
                Room.ShapeData m = Room.ShapeData.parseFrom(body);
                l.onPageShapesRs(m.getDocid(), m.getPageid(), m.getShapejson());
                break;
            }
            case SHOW_PAGE: {
                Room.PageMsg m = Room.PageMsg.parseFrom(body);
                l.onShowBoardPage(m.getDocid(), m.getPageid());
                break;
            }
            case PAGE_CLEAR: {
                Room.PageMsg m = Room.PageMsg.parseFrom(body);
                l.onPageClearBC(m.getDocid(), m.getPageid());
                break;
            }
            // PAGE_CLEAR is the relayed clear and PAGE_CLEAR_RS the result of this client's own
            // request; PAGE_TO_X and PAGE_TO_X_RS pair up the same way.
            case PAGE_CLEAR_RS: {
                Room.PageMsg m = Room.PageMsg.parseFrom(body);
                l.onPageClearRs(m.getDocid(), m.getPageid(), m.getResult());
                break;
            }
            case PAGE_TO_X: {
                Room.PageMsg m = Room.PageMsg.parseFrom(body);
                l.onPageToXBC(m.getDocid(), m.getPageid(), m.getType());
                break;
            }
            case PAGE_TO_X_RS: {
                Room.PageMsg m = Room.PageMsg.parseFrom(body);
                l.onPageToXRs(m.getDocid(), m.getPageid(), m.getResult());
                break;
            }
            case ADD_BOARD: {
                Room.DocMsg m = Room.DocMsg.parseFrom(body);
                l.onAddBoard(m.getDocid(), m.getPagecount());
                break;
            }
            case ADD_WB_PAGE:
                l.onAddWBPageBC(Room.DocMsg.parseFrom(body).getDocid());
                break;
            case WB_PAGE_ADD_RS: {
                Room.DocMsg m = Room.DocMsg.parseFrom(body);
                l.wbPageAddRs(m.getDocid(), m.getResult());
                break;
            }
            case DOC_SHOW_RS: {
                Room.DocMsg m = Room.DocMsg.parseFrom(body);
                l.docShowRs(m.getDocid(), m.getResult());
                break;
            }
            case DOC_FULL_SCREEN_RS: {
                Room.DocMsg m = Room.DocMsg.parseFrom(body);
                l.docFullScreenRs(m.getDocid(), m.getResult());
                break;
            }
            case MINI_WINDOW_SHOW_TOP:
                l.miniWindowShowTop(Room.DocMsg.parseFrom(body).getDocid());
                break;
            case DEL_DOC:
                l.delDoc(Room.DocMsg.parseFrom(body).getDocid());
                break;
            case CUR_TAB_WINDOW_DOC:
                l.curTabWindowDoc(Room.DocMsg.parseFrom(body).getDocid());
                break;
            case WB_BACKGROUND_SET: {
                Room.DocMsg m = Room.DocMsg.parseFrom(body);
                l.wbBackgroudSet(m.getDocid(), m.getImage());
                break;
            }
            case ADD_DOC: {
                Room.AddDoc m = Room.AddDoc.parseFrom(body);
                // AddDoc's fields reach the listener as they are, with page count and size
                // included as strings.
                l.addDoc(m.getDocid(), m.getPagecount(), m.getBkfile(), m.getDoctype(), m.getWidth(), m.getHeight(),
                        m.getDocname(), m.getCopyname());
                break;
            }
            case DOC_SHOW: {
                Room.DocsShowList.DocShowItem m = Room.DocsShowList.DocShowItem.parseFrom(body);
                l.docShowBC(m.getDocId(), m.getPageId(), m.getPos(), m.getX(), m.getY(), m.getW(), m.getH(), m.getHidden());
                break;
            }
            case DOC_FULL_SCREEN_BC: {
                // Same DocShowItem as DOC_SHOW, but here hidden carries the full-screen flag and
                // is handed over as isFull.
                Room.DocsShowList.DocShowItem m = Room.DocsShowList.DocShowItem.parseFrom(body);
                l.docFullScreenBC(m.getDocId(), m.getPageId(), m.getPos(), m.getX(), m.getY(), m.getW(), m.getH(), m.getHidden());
                break;
            }
            case DOC_MOVE: {
                Room.DocsShowList.DocShowItem m = Room.DocsShowList.DocShowItem.parseFrom(body);
                // pos and hidden are not forwarded for a move.
                l.docMove(m.getDocId(), m.getX(), m.getY(), m.getW(), m.getH());
                break;
            }
            case STATIC_DOC_SCROLL_PAGE: {
                Room.DocsShowList.DocShowItem m = Room.DocsShowList.DocShowItem.parseFrom(body);
                l.staticDocScrollPage(m.getDocId(), m.getPos());
                break;
            }
            case DOCS_SHOW_LIST:
                // The parsed item list is passed on as a whole.
                l.docsShowList(Room.DocsShowList.parseFrom(body).getItemsList());
                break;
            case PPT_CLICK_NOTIFY: {
                Room.PptStep m = Room.PptStep.parseFrom(body);
                l.pptClickNotify(m.getDocid(), m.getPageid(), m.getX(), m.getY());
                break;
            }
            case PPT_PLAY_STEP: {
                Room.PptStep m = Room.PptStep.parseFrom(body);
                l.webPlayStep(m.getDocid(), m.getPageid(), m.getStep(), m.getIslive());
                break;
            }
            // Unknown types, and client-to-server ones such as HEART_BEAT and LOGIN_RQ, fall
            // through here and are ignored.
            default:
                break;
        }
    }
}
