/*
 * Root of the message classes: each subclass passes one of the int type codes below to the
 * constructor, and getType reports it.
 */
package resource.share.message;

public class BaseMessage {
    public static final int WhiteBoardOp = 0;
    public static final int LineType = 1;
    public static final int ClearLines = 2;
    public static final int GetLines = 3;
    public static final int Undo = 4;
    public static final int Redo = 5;
    public static final int GetPages = 6;
    public static final int PageList = 7;

    /**
     * Mutable through setType, so a message's code can differ from the one its subclass passed in.
     */
    private int type;

    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
