package movies.fimplus.vn.andtv.model;

/**
 * The error body the backend sends with a failed request: an error code and a message.
 */
public class ResponseError {

    private int error;
    private String message;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
