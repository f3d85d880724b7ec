package com.dramevel.kooclassandroidcommonmodule.barragemodule;

/**
 * Constants of the chat input and the barrage.
 */
public class Constant {

    /** The faces of the emoji panel, one per code point. */
    public static final String FACE_LIST = "😀😁😂😃😄😅😆😉😊😋😎😍😘🙂🤗🤔😐😶🙄😏😣😥😮😯😪😫😴😌😛😜😝😒😓😔😕🙃😲🙁😖😞😟😤😢😭😦😧😨😩😬😰😱😳😵😡😠😷👍👎👏🙏💪🌹🎉❤";

    /** A barrage shown plainly: white text crossing the screen once. */
    public static final int NORMAL_SHOW = 0;
}
