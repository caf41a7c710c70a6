/*
 * Payload-free message that carries only the GetLines type code.
 */
package resource.share.message;

public class GetLinesMessage extends BaseMessage {
    public GetLinesMessage() {
        super(GetLines);
    }
}
