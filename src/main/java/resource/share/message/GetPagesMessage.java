/*
 * Payload-free message that carries only the GetPages type code.
 */
package resource.share.message;

public class GetPagesMessage extends BaseMessage {
    public GetPagesMessage() {
        super(GetPages);
    }
}
