package flipboard.model;

/**
 * A server answer with a success flag and either a result or an error code and message.
 */
public class FlapResponse extends BaseModel {
    public boolean success;
    public Object result;
    public int errorCode;
    public String errorMessage;
}
