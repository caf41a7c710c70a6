/*
 * Payload-free message that carries only the ClearLines type code.
 */
package resource.share.message;

public class ClearAllLineMessage extends BaseMessage {
    public ClearAllLineMessage() {
        super(ClearLines);
    }
}
